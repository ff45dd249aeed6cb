/*
 * Turns a tap on the highlighted showcase target into a click on the activity's addAnalyze view,
 * reached through TagsShowcaseListener and then ShowcaseCheckTask.
 */
package app.ui;

import com.getkeepsafe.taptargetview.TapTargetView;

public final class ShowcaseClickListener extends TapTargetView.Listener {

    @Override
    public final void onTargetClick(TapTargetView view) {
        super.onTargetClick(view);
        this.parent.parent.activity.addAnalyze.performClick();
    }

    public final TagsShowcaseListener parent;

    public ShowcaseClickListener(TagsShowcaseListener parent) {
        this.parent = parent;
    }
}
