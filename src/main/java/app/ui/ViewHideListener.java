package app.ui;

import android.view.View;
import android.view.animation.Animation;

/** A class for listening to the animation events. It can be used to
 * hide a view after an animation.
 * */
public final class ViewHideListener implements Animation.AnimationListener {
    public final View view;

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view also stops taking layout space once the
        // animation ends.
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    //Constructor..
    public ViewHideListener(View view) {
        this.view = view;
    }
}
