/*
 * Long-click handler that dismisses the held AlertDialog and returns true, so no ordinary click
 * follows.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;

class DismissOnLongClickListener implements View.OnLongClickListener {
  private final AlertDialog dialog;

  DismissOnLongClickListener(AlertDialog dialog) {
    this.dialog = dialog;
  }

  public boolean onLongClick(View v) {
    dialog.dismiss();
    return true;
  }
}
