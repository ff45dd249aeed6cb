/*
 * Makes the activity's "more" view visible again when the menu dialog closes, undoing
 * MenuShowListener, which hides it while the dialog is shown.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.evtarix.MainActivity;

public final class MenuDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.more.setVisibility(View.VISIBLE);
    }

    public MenuDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
