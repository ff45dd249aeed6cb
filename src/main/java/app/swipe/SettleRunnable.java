/*
 * Drives a swipe settle animation one frame at a time: each run advances the behavior's drag
 * helper and reposts itself while settling continues. Once it stops, it tells the behavior's
 * listener about a dismissal, but only if this settle was for a dismiss.
 */
package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;

public final class SettleRunnable implements Runnable {

  public final View view;
  public final SwipeBehavior<?> behavior;
  public final boolean dismiss;

  /**
   * Constructor
   */
  public SettleRunnable(SwipeBehavior<?> behavior, View view, boolean isDismissed) {
    this.behavior = behavior;
    this.view = view;
    this.dismiss = isDismissed;
  }

  @Override
  public final void run() {
    if (this.behavior.dragHelper != null && this.behavior.dragHelper.continueSettling(true)) {
      ViewCompat.postOnAnimation(this.view, this);
    } else {
      SwipeDismissBehavior.OnDismissListener listener = behavior.getListener();
      if (dismiss && listener != null) {
        listener.onDismiss(view);
      }
    }
  }
}
