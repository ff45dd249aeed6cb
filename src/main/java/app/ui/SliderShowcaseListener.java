/*
 * When the slider showcase is dismissed, stores true under the SLIDER_SHOWCASE key in the SAVES
 * preferences; userInitiated is not checked, so this happens however it was dismissed.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.evtarix.MainActivity;

public final class SliderShowcaseListener extends TapTargetView.Listener {
    public final MainActivity activity;

    @Override
    public final void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        super.onTargetDismissed(view, userInitiated);
        //Then save a flag for that (SliderShowcase has been shown)
        SharedPreferences.Editor editor = ((Context) activity.preferencesHelper.context).getSharedPreferences("SAVES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SLIDER_SHOWCASE", true);
        // apply writes the change to disk asynchronously, so the main thread is not blocked.
        editor.apply();
    }

    //Constructor..
    public SliderShowcaseListener(MainActivity activity) {
        this.activity = activity;
    }
}
