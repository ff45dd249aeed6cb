/*
 * Applies a ValueAnimator's current value to one of the main activity's views, chosen by the
 * action code. Codes 0 and 1 feed a Float into the image slider's value. Codes 2 and 4 set the
 * bottom panel's height, and 3 or any other code sets the suggestion list's height, each from an
 * Integer. The animator must produce the matching type, floats for codes 0 and 1 and ints
 * otherwise, or the cast throws.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.evtarix.MainActivity;

public final class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final MainActivity activity;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.action) {
            case 0:
                this.activity.imageSlider.setValue(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 1:
                this.activity.imageSlider.setValue(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 2:
                // The height is written into the view's layout params, and setLayoutParams is
                // called again so the view is laid out with the new height on each animation
                // frame.
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams = this.activity.bottomPanel.getLayoutParams();
                layoutParams.height = intValue;
                this.activity.bottomPanel.setLayoutParams(layoutParams);
                return;
            case 3:
                int intValue2 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams2 = this.activity.recyclerSuggest.getLayoutParams();
                layoutParams2.height = intValue2;
                this.activity.recyclerSuggest.setLayoutParams(layoutParams2);
                return;
            case 4:
                int intValue3 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams3 = this.activity.bottomPanel.getLayoutParams();
                layoutParams3.height = intValue3;
                this.activity.bottomPanel.setLayoutParams(layoutParams3);
                return;
            default:
                int intValue4 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams4 = this.activity.recyclerSuggest.getLayoutParams();
                layoutParams4.height = intValue4;
                this.activity.recyclerSuggest.setLayoutParams(layoutParams4);
                return;
        }
    }

    public HeightAnimationListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }
}
