/*
 * Confirm handler for the root install option. It closes the dialog and asks
 * DialogUtils.findSuPath for a path. It then either shows an error or starts
 * DialogUtils.runInstallTask with mode 1. The five check boxes are read only when the user
 * confirms.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.CheckBox;

class RootCompileConfirmListener implements DialogInterface.OnClickListener {
  private final Activity activity;
  private final Handler handler;
  private final CheckBox firstBox;
  private final CheckBox secondBox;
  private final CheckBox thirdBox;
  private final CheckBox fourthBox;
  private final CheckBox fifthBox;

  RootCompileConfirmListener(Activity activity, Handler handler,
                             CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox,
                             CheckBox fourthBox, CheckBox fifthBox) {
    this.activity = activity;
    this.handler = handler;
    this.firstBox = firstBox;
    this.secondBox = secondBox;
    this.thirdBox = thirdBox;
    this.fourthBox = fourthBox;
    this.fifthBox = fifthBox;
  }

  public void onClick(DialogInterface dialog, int which) {
    // The dialog is dismissed before the check, so it closes in both outcomes.
    dialog.dismiss();
    // A null path means the search found nothing, so the user sees the root requirement message
    // and no task starts. Otherwise the install runs with mode 1 and the five box states in order.
    if(DialogUtils.findSuPath() == null)
      DialogUtils.showErrorMessage(activity,
              "Root rights and sdcard remount compatible firmware required (but can't be found)");
    else
      DialogUtils.runInstallTask(activity, handler,
              1, firstBox.isChecked(),
              secondBox.isChecked(), thirdBox.isChecked(),
              fourthBox.isChecked(), fifthBox.isChecked());
  }
}
