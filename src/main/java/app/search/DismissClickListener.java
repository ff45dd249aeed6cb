/*
 * Dismisses its dialog on click, and since both switch branches do the same, the kind value has no
 * effect on behaviour.
 */
package app.search;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int kind;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }

    public DismissClickListener(AlertDialog appDialog, int i) {
        this.kind = i;
        this.dialog = appDialog;
    }
}
