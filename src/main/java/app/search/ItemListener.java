package app.search;

/**
 * Marks the listener PoseAdapter hands its item clicks to. Implementations carry their own fields.
 */
public interface ItemListener {
}
