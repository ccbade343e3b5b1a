/*
 * Key handler that dismisses the held AlertDialog on any key event, down or up, whatever the key
 * code.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissOnKeyListener implements DialogInterface.OnKeyListener {
  private final AlertDialog dialog;

  DismissOnKeyListener(AlertDialog dialog) {
    this.dialog = dialog;
  }

  public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    dialog.dismiss();
    // Returning true consumes the key, so the dialog's own key handling does not run.
    return true;
  }
}
