/*
 * Tracks a vertical drag on a child of a CoordinatorLayout. onInterceptTouchEvent arms a drag when
 * a press lands inside the child, recording that pointer and its Y, and claims the gesture once
 * the pointer moves past the touch slop. handleTouchEvent then follows the pointer, hands tracking
 * over when one pointer lifts, and clears everything on up or cancel. Both methods share the
 * pointer id, last Y, drag flag and velocity tracker, so the down event must pass through
 * interception before moves are handled.
 */
package app.behavior;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DragBehavior extends TouchBehavior {
    /**
     * -1 means no pointer is followed; it equals MotionEvent.INVALID_POINTER_ID, the value written
     * on every reset.
     */
    public int activePointerId = -1;
    public int lastTouchY;
    public boolean isDragging;
    /**
     * Negative until the first intercepted event reads the scaled slop for the display.
     */
    public int touchSlop = -1;
    /**
     * Obtained on an armed press, then recycled and set to null on up or cancel, so null means no
     * gesture is being recorded.
     */
    public VelocityTracker velocityTracker;

    public DragBehavior() {
    }

    public DragBehavior(int value) {
        super(0);
    }

    @Override
    public final boolean onInterceptTouchEvent(
            CoordinatorLayout coordinatorLayout, View v, MotionEvent event) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(coordinatorLayout.getContext()).getScaledTouchSlop();
        }

        // Moves are claimed only while armed; with a slop of 8 and lastTouchY 100, a move to 109
        // gives yDiff 9 and intercepts, storing 109 as the new reference, while 107 does not.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isDragging) {
            if (this.activePointerId == -1) {
                return false;
            }

            int pointerIndex = event.findPointerIndex(this.activePointerId);
            if (pointerIndex == -1) {
                return false;
            }

            int y = (int) event.getY(pointerIndex);
            int yDiff = Math.abs(y - this.lastTouchY);

            if (yDiff > touchSlop) {
                this.lastTouchY = y;
                return true;
            }
        }

        // Other non-down events are only recorded for velocity and are never intercepted.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            return false;
        }

        // A new press drops any pointer left over from an earlier gesture before deciding whether
        // to arm.
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;

        event.getX();
        event.getY();

        // A drag starts only from a press inside the child; its pointer is the one followed.
        int y = (int) event.getY();
        isDragging = coordinatorLayout.isPointInChildBounds(v, (int) event.getX(), y);
        if (isDragging) {
            lastTouchY = y;
            activePointerId = event.getPointerId(0);
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }
        return false;
    }

    @Override
    public final boolean handleTouchEvent(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // Switch tracking to the other pointer
                int newPointerIndex = event.getActionIndex() == 0 ? 1 : 0;
                // The remaining pointer sits at index 1 when index 0 lifts, else at 0; adding 0.5
                // rounds its Y, so 41.6 becomes 42.
                this.activePointerId = event.getPointerId(newPointerIndex);
                this.lastTouchY = (int) (event.getY(newPointerIndex) + 0.5f);
                break;

            case MotionEvent.ACTION_MOVE:
                int activePointerIndex = event.findPointerIndex(this.activePointerId);
                if (activePointerIndex == -1) return false;

                this.lastTouchY = (int) event.getY(activePointerIndex);
                break;

            case MotionEvent.ACTION_UP:
                if (this.velocityTracker != null) {
                    this.velocityTracker.addMovement(event);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    this.velocityTracker.getYVelocity(
                                    this.activePointerId);
                }
                // falls through to the reset below
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag and release the tracker, so the next press
                // starts fresh.
                this.isDragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
        } if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(event);
        }

        return this.isDragging;
    }
}
