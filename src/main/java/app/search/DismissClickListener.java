package app.search;

import android.view.View;

import base.AppDialog;

/**
 * Closes the dialog on click. Every kind value does the same.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final AppDialog dialog;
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

    public DismissClickListener(AppDialog appDialog, int i) {
        this.kind = i;
        this.dialog = appDialog;
    }
}
