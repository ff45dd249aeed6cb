/*
 * When the tags showcase is dismissed, saves the TAG_SHOWCASE flag in the SAVES preferences and
 * then opens the next showcase on the addAnalyze view. That second showcase uses
 * ShowcaseClickListener, so tapping its target clicks addAnalyze. userInitiated is ignored, so the
 * chain continues however the first showcase closed.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.evtarix.MainActivity;
import com.evtarix.R;

import showcase.ShowcaseHelper;

public final class TagsShowcaseListener extends TapTargetView.Listener {

    @Override
    public final void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        super.onTargetDismissed(view, userInitiated);
        //Save a flag for that (tag showcase has been shown)
        SharedPreferences.Editor editor = ((Context) this.parent.activity.preferencesHelper.context)
                .getSharedPreferences("SAVES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("TAG_SHOWCASE", true);
        editor.apply();

        //And start the next showcase (Which is the custom tag button showcase)..
        MainActivity activity = parent.activity;
        // parent.activity is the same MainActivity that the check task was created with.
        ShowcaseHelper.show(activity,
                activity.addAnalyze,
                activity.getString(R.string.showcase_handpick_title),
                activity.getString(R.string.showcase_handpick_desc),
                new ShowcaseClickListener(this));
    }

    public final ShowcaseCheckTask parent;

    public TagsShowcaseListener(ShowcaseCheckTask parent) {
        this.parent = parent;
    }
}
