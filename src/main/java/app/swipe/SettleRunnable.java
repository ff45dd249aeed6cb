package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import compat.ViewAnimation;

/**
 * Advances the settle animation one frame per post and reposts itself while continueSettling
 * reports more work.
 */
public final class SettleRunnable implements Runnable {

  public final View view;
  public final SwipeDismissBehavior behavior;

  /**
   * Constructor
   */
  public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean isDismissed) {
    this.behavior = behavior;
    this.view = view;
  }

  @Override
  public final void run() {
    // Stops quietly once the behavior has no drag helper.
    if (this.behavior.a != null && this.behavior.a.continueSettling()) {
      ViewAnimation.postOnAnimation(this.view, this);
    }
  }
}
