package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTargetView;

/** This will just save the (Exposure Showcase has been shown)
 * preference when the showcase get dismissed...
 * */
public final class ExposureShowcaseListener extends TapTargetView.Listener {

    @Override
    public final void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        super.onTargetDismissed(view, userInitiated);
        SharedPreferences.Editor editor = ((Context) parent.activity.preferencesHelper.context)
                .getSharedPreferences("SAVES", Context.MODE_PRIVATE)
                .edit();
        // Saved on any dismissal. Once both this flag and TAG_SHOWCASE are set, ShowcaseCheckTask
        // returns 0 and shows nothing.
        editor.putBoolean("EXPOSURE_SHOWCASE", true);
        editor.apply();
    }

    public final ShowcaseCheckTask parent;

    //Constructor...
    public ExposureShowcaseListener(ShowcaseCheckTask parent) {
        this.parent = parent;
    }
}
