/*
 * Hides the activity's "more" view while the menu dialog is on screen. INVISIBLE keeps its space
 * so the layout does not shift, and MenuDismissListener shows it again.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.evtarix.MainActivity;

public final class MenuShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.activity.more.setVisibility(View.INVISIBLE);
    }

    public MenuShowListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
