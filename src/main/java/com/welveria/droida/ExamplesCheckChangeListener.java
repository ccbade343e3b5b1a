/*
 * Check-change listener that warns before the examples directory is overwritten. When the box
 * becomes checked and a C4droid_examples folder exists under the external storage path, it shows a
 * dialog. Ok keeps the check, and Cancel unchecks the box.
 */
package com.welveria.droida;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CompoundButton;

import java.io.File;

class ExamplesCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final Activity activity;

  ExamplesCheckChangeListener(Activity activity) {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The folder name is appended straight to the storage path, so that path must end with a
    // separator. Unchecking the box, or a missing folder, shows nothing.
    if(isChecked && (new File(DialogUtils.getExternalStoragePath() + "C4droid_examples")).exists()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("Warning");
      builder.setMessage(
              "C4droid examples directory already exists. All modifications done to it will be lost if you continue.\nAre you sure?");
      builder.setPositiveButton("Ok", new ExamplesOkListener(this));
      builder.setNegativeButton("Cancel", new ExamplesCancelListener(this, buttonView));
      builder.show();
    }
  }
}
