/*
 * Ok button of the examples warning, which only closes the dialog and leaves the box checked.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class ExamplesOkListener implements DialogInterface.OnClickListener {
  final ExamplesCheckChangeListener owner;

  ExamplesOkListener(ExamplesCheckChangeListener owner) {
    this.owner = owner;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
