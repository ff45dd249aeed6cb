/*
 * Shows the report content header once the view scrolls past 100 pixels and clears it at 100 or
 * less.
 */
package app.ui;

import android.view.View;

import com.evtarix.R;
import com.evtarix.ReportActivity;

public final class ScrollHintListener implements View.OnScrollChangeListener {
    public final ReportActivity activity;

    public ScrollHintListener(ReportActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
        ReportActivity act = this.activity;
        // A scroll Y of 101 shows the header; 100 clears it.
        if (y > 100) {
            act.contentHeader.setText(act.getText(R.string.report_content));
        } else {
            act.contentHeader.setText("");
        }
    }
}
