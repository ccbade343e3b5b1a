/*
 * View click handler that closes the AlertDialog passed to its constructor and ignores the clicked
 * view.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;

class DismissViewClickListener implements View.OnClickListener {
  private final AlertDialog dialog;

  DismissViewClickListener(AlertDialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(android.view.View v) {
    dialog.dismiss();
  }
}
