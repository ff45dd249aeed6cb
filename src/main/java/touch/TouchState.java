/*
 * A mutable flag shared by reference: ZoomTouchListener sets it and other code can read it.
 */
package touch;

/**
 * Whether a pinch is in progress on the view it was given with.
 */
public final class TouchState {
    public boolean active;
}
