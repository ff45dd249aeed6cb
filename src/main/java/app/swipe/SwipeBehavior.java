/*
 * Replaces SwipeDismissBehavior's touch handling with its own ViewDragHelper while keeping the
 * library's setters working. Each setter passes the value to super and keeps a copy in a public
 * field, where the SwipeDismissCallback built with this behavior reads it. The helper is created
 * on the first press that lands on the child, and it then receives all later events.
 */
package app.swipe;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * A SwipeDismissBehavior whose drag is run by SwipeDismissCallback. The library keeps its drag
 * helper and settings to itself, so the setters also record the settings here for the callback.
 */
public class SwipeBehavior<V extends View> extends SwipeDismissBehavior<V> {

  public ViewDragHelper dragHelper;
  public int direction = SWIPE_DIRECTION_ANY;
  public float dismissThreshold = 0.5f;
  public float alphaStartDistance = 0f;
  public float alphaEndDistance = 0.5f;
  public float sensitivity = 1f;
  /**
   * Set on each press: true when it lands on the child, so only such gestures reach the helper.
   */
  public boolean intercepting;

  @Override
  public void setSwipeDirection(int direction) {
    super.setSwipeDirection(direction);
    this.direction = direction;
  }

  @Override
  public void setDragDismissDistance(float distance) {
    super.setDragDismissDistance(distance);
    // Clamped to 0..1 like the alpha fractions below, so 1.4 is kept as 1 and -0.2 as 0.
    dismissThreshold = Math.min(Math.max(0f, distance), 1f);
  }

  @Override
  public void setStartAlphaSwipeDistance(float fraction) {
    super.setStartAlphaSwipeDistance(fraction);
    alphaStartDistance = Math.min(Math.max(0f, fraction), 1f);
  }

  @Override
  public void setEndAlphaSwipeDistance(float fraction) {
    super.setEndAlphaSwipeDistance(fraction);
    alphaEndDistance = Math.min(Math.max(0f, fraction), 1f);
  }

  @Override
  public void setSensitivity(float sensitivity) {
    super.setSensitivity(sensitivity);
    // Not clamped. The helper reads this value only when it is created, so a value set after the
    // first press on the child does not reach it.
    this.sensitivity = sensitivity;
  }

  @Override
  public boolean onInterceptTouchEvent(
      @NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // Decided once per gesture, on the press; the moves and the release reuse this result.
      intercepting = parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY());
    }
    if (!intercepting) {
      return false;
    }
    if (dragHelper == null) {
      dragHelper = ViewDragHelper.create(parent, sensitivity, new SwipeDismissCallback(this));
    }
    return dragHelper.shouldInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(
      @NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
    if (dragHelper == null) {
      // Before the first press on the child there is no helper, so events are left to other
      // handlers.
      return false;
    }
    dragHelper.processTouchEvent(event);
    return true;
  }
}
