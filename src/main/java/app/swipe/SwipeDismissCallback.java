/*
 * Drag callback that lets a view be swiped horizontally within one width of where the drag began,
 * and that decides on release whether the view is dismissed. onViewCaptured records the pointer
 * and the starting left edge, which the clamp, fade and release logic all measure from. Dragging
 * fades the view between the behavior's alpha start and end fractions. On release the view settles
 * either back to its start or a full width away, and SettleRunnable reports the dismissal once the
 * animation ends.
 */
package app.swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public final class SwipeDismissCallback extends ViewDragHelper.Callback {

  public final SwipeBehavior<?> swipeBehavior;
  /**
   * -1 means no pointer holds the view, so tryCaptureView accepts any pointer; otherwise only the
   * capturing pointer may recapture. The value is reset on release.
   */
  public int activePointer = -1;
  public int startLeft;

  /**
   * Constructor
   */
  public SwipeDismissCallback(@NonNull SwipeBehavior<?> behavior) {
    this.swipeBehavior = behavior;
  }

  @Override
  public final void onViewCaptured(@NonNull View view, int pointerId) {
    activePointer = pointerId;
    // Every later position is measured against this left edge, so it must be recorded before any
    // drag callbacks run.
    startLeft = view.getLeft();

    ViewParent parent = view.getParent();
    if (parent != null) {
      // Stops a scrolling parent from taking over the gesture once the swipe has started.
      parent.requestDisallowInterceptTouchEvent(true);
    }
  }

  @Override
  public final void onViewDragStateChanged(int state) {
    // Forwards each drag state change to the listener, if there is one.
    SwipeDismissBehavior.OnDismissListener listener = swipeBehavior.getListener();
    if (listener != null) {
      listener.onDragStateChanged(state);
    }
  }

  @Override
  public final void onViewPositionChanged(@NonNull View child, int left, int top, int dx, int dy) {
    // Fade example: width 200, fade 0.1-0.6, startLeft 0. The view is opaque up to left 20, gone
    // from 120, and at left 70 alpha is 0.5. Moving left of start never fades.
    float startAlphaSwipeDistance =
        startLeft + (child.getWidth() * swipeBehavior.alphaStartDistance);
    float endAlphaSwipeDistance = startLeft + (child.getWidth() * swipeBehavior.alphaEndDistance);

    if (left <= startAlphaSwipeDistance) {
      child.setAlpha(1f);
    } else if (left >= endAlphaSwipeDistance) {
      child.setAlpha(0f);
    } else {
      float distance = (left - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance);
      child.setAlpha(Math.min(Math.max(0f, 1f - distance), 1f));
    }
  }

  @Override
  public final void onViewReleased(@NonNull View child, float xVelocity, float yVelocity) {
    activePointer = -1;
    boolean dismiss = false;

    int targetLeft;
    if (shouldDismiss(child, xVelocity)) {
      dismiss = true;
      int distance = child.getWidth();
      // Moves one width past the start, on the side the view ended up: with width 200 and
      // startLeft 0, a release at left -50 targets -200, and one at 0 or 50 targets 200.
      targetLeft = child.getLeft() < startLeft ? startLeft - distance : startLeft + distance;
    } else {
      targetLeft = startLeft;
    }

    // A true result means motion remains, so SettleRunnable animates it and reports the dismissal
    // at the end. False means the view is already in place, so the dismissal is reported at once.
    if (swipeBehavior.dragHelper.settleCapturedViewAt(targetLeft, child.getTop())) {
      SettleRunnable settle = new SettleRunnable(this.swipeBehavior, child, dismiss);
      ViewCompat.postOnAnimation(child, settle);
    } else if (dismiss && swipeBehavior.getListener() != null) {
      swipeBehavior.getListener().onDismiss(child);
    }
  }

  @Override
  public final boolean tryCaptureView(@NonNull View child, int pointerId) {
    return (activePointer == -1 || activePointer == pointerId)
        && swipeBehavior.canSwipeDismissView(child);
  }

  @Override
  public final int getViewHorizontalDragRange(@NonNull View child) {
    // A non-zero range lets ViewDragHelper treat horizontal movement as a drag.
    return child.getWidth();
  }

  @Override
  public final int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
    boolean isRtl = ViewCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
    int min;
    int max;

    // With startLeft 0 and width 200, start-to-end in a left-to-right layout allows 0 to 200, and
    // a right-to-left layout mirrors this to -200 to 0. Any other direction allows -200 to 200.
    if (swipeBehavior.direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
      if (isRtl) {
        min = startLeft - child.getWidth();
        max = startLeft;
      } else {
        min = startLeft;
        max = startLeft + child.getWidth();
      }
    } else if (swipeBehavior.direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
      if (isRtl) {
        min = startLeft;
        max = startLeft + child.getWidth();
      } else {
        min = startLeft - child.getWidth();
        max = startLeft;
      }
    } else {
      min = startLeft - child.getWidth();
      max = startLeft + child.getWidth();
    }

    return Math.min(Math.max(min, left), max);
  }

  @Override
  public final int clampViewPositionVertical(@NonNull View child, int top, int dy) {
    // Keeps the view at its current top, so it only moves sideways.
    return child.getTop();
  }

  private boolean shouldDismiss(@NonNull View child, float xVelocity) {
    // A fling decides by the sign of the velocity alone, flipped for right-to-left layouts. Only
    // when the velocity is exactly zero does the distance test below apply.
    if (xVelocity != 0f) {
      final boolean isRtl = ViewCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
      if (swipeBehavior.direction == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
        // We don't care about the direction so return true
        return true;
      } else if (swipeBehavior.direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
        // We only allow start to end swiping
        return isRtl ? xVelocity < 0f : xVelocity > 0f;
      } else if (swipeBehavior.direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
        // We only allow end to start swiping
        return isRtl ? xVelocity > 0f : xVelocity < 0f;
      }
    } else {
      int distance = child.getLeft() - startLeft;
      // Width 200 and dismissThreshold 0.5 give 100. A drag of 100 either way dismisses, whatever
      // the direction setting.
      int thresholdDistance = Math.round(child.getWidth() * this.swipeBehavior.dismissThreshold);
      return Math.abs(distance) >= thresholdDistance;
    }
    // We're not interested in the velocity or swipe distance
    return false;
  }
}
