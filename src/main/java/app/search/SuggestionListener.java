package app.search;

/**
 * Marks the listener SuggestionAdapter reports picked suggestions to. Implementations carry their
 * own fields.
 */
public interface SuggestionListener {
}
