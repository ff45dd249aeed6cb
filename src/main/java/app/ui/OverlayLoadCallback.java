/*
 * Receives Picasso's outcome for loading a pose overlay image and also supplies colour filters by
 * action code. Code 2 gives yellow and anything else white, both with SRC_ATOP so the colour
 * replaces the image's colour where it is opaque. On failure, it asks the activity for a fallback
 * overlay and shows an error toast. On success, it hides the progress view, shows the overlay
 * slider, sets both sliders to 1, starts the height animator and shows the opacity layer.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.evtarix.MainActivity;
import com.evtarix.R;
import com.squareup.picasso.Callback;

import color.ColorFilterProvider;
import util.ToastHelper;

public final class OverlayLoadCallback implements Callback, ColorFilterProvider {
    public final int action;
    public final MainActivity activity;

    public final PorterDuffColorFilter createColorFilter() {
        switch (this.action) {
            case 2:
                return new PorterDuffColorFilter(this.activity.getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
            default:
                return new PorterDuffColorFilter(this.activity.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public final void onError(Exception exc) {
        MainActivity mainActivity = this.activity;

        mainActivity.showFallbackOverlay();
        ToastHelper.show(this.activity, this.activity.getString(R.string.overlay_load_error), 0);
    }

    @Override
    public final void onSuccess() {
        this.activity.progress.setVisibility(View.INVISIBLE);
        this.activity.overlaySlider.setVisibility(View.VISIBLE);
        this.activity.overlaySlider.setValue(1);
        this.activity.imageSlider.setValue(1);
        this.activity.heightAnimator.start();
        this.activity.opacityLayer.setVisibility(View.VISIBLE);

        // The showcase appears only while the SLIDER_SHOWCASE preference is false, which is also
        // the value used when the preference is unset.
        if (!((SharedPreferences) this.activity.preferencesHelper.preferences).getBoolean("SLIDER_SHOWCASE", false)) {
            MainActivity.showSliderShowcase(this.activity);
        }
    }

    public OverlayLoadCallback(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }
}
