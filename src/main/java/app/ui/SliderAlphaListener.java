/*
 * Applies a slider's value as the alpha of one of the main screen's layers, chosen by the type
 * given at construction.
 */
package app.ui;

import com.evtarix.MainActivity;

import com.google.android.material.slider.Slider;

public final class SliderAlphaListener implements Slider.OnChangeListener {
    public final int type;
    public final MainActivity activity;
    public SliderAlphaListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * This runs for programmatic changes as well as user drags, because fromUser is not checked.
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        MainActivity act= this.activity;
        // Both outer branches switch on the same type again, so only the type decides the layer:
        // type 0 sets overlayHolder's alpha and any other type sets imageHolder's.
        switch (this.type) {
            case 0:
                switch (this.type) {
                    case 0:
                        act.overlayHolder.setAlpha(value);
                        break;
                    default:
                        act.imageHolder.setAlpha(value);
                        break;
                }
                break;

            default:
                switch (this.type) {
                    case 0:
                        act.overlayHolder.setAlpha(value);
                        break;
                    default:
                        act.imageHolder.setAlpha(value);
                        break;
                }
                break;
        }
    }
}
