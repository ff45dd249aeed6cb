/*
 * A click listener that dismisses the AlertDialog it was built with; the action code is stored,
 * but every value reaches the same dismiss branch.
 */
package app.search;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {

  public final int action;
  public final AlertDialog dialog;

  /**
   * Constructor
   */
  public DialogDismissListener(AlertDialog dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
      default:
        dialog.dismiss();
        break;
    }
  }
}
