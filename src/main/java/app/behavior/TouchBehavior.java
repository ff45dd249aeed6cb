/*
 * Routes CoordinatorLayout touch callbacks for the attached child into one abstract hook, so a
 * subclass only has to implement handleTouchEvent.
 */
package app.behavior;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Base of DragBehavior: a CoordinatorLayout behavior that hands each touch event its child gets to
 * handleTouchEvent.
 */
public abstract class TouchBehavior extends CoordinatorLayout.Behavior<View> {

    public TouchBehavior() {
    }

    /**
     * The value is not read; subclasses chain to this constructor.
     */
    public TouchBehavior(int value) {
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View v, MotionEvent event) {
        // The parent layout is dropped, and the returned flag tells CoordinatorLayout whether the
        // event was consumed.
        return handleTouchEvent(v, event);
    }

    public abstract boolean handleTouchEvent(View v, MotionEvent event);
}
