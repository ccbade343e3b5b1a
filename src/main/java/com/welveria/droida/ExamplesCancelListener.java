/*
 * Cancel button of the examples overwrite warning: it unchecks the button that raised the warning
 * and closes the dialog.
 */
package com.welveria.droida;

import android.content.DialogInterface;
import android.widget.CompoundButton;

class ExamplesCancelListener implements DialogInterface.OnClickListener {
  final ExamplesCheckChangeListener owner;
  private final CompoundButton button;

  ExamplesCancelListener(ExamplesCheckChangeListener owner,
                         CompoundButton button) {
    this.owner = owner;
    this.button = button;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Unchecking calls ExamplesCheckChangeListener again with false, which shows no dialog, so no
    // loop arises.
    button.setChecked(false);
    dialog.dismiss();
  }
}
