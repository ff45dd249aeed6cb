package app.search;

import android.view.View;

import ui.AppDialog;

public final class DialogDismissListener implements View.OnClickListener {

  public final int action;
  public final AppDialog dialog;

  /**
   * Constructor
   */
  public DialogDismissListener(AppDialog dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    // Every action value dismisses. Callers pass both 0 and 1.
    switch (action) {
      case 0:
      default:
        dialog.dismiss();
        break;
    }
  }
}
