/*
 * View click handler that dismisses the AlertDialog given at construction, whichever view was
 * clicked.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;

class DismissButtonClickListener implements View.OnClickListener {
  private final AlertDialog dialog;

  DismissButtonClickListener(AlertDialog dialog) {
    this.dialog = dialog;
  }

  public void onClick(android.view.View v) {
    dialog.dismiss();
  }
}
