/*
 * Confirm handler for a dialog with five check boxes. On click it closes the dialog, then starts
 * DialogUtils.runInstallTask with mode 0 and the state of each box in order. The boxes are read
 * when the user confirms, not when the listener is built, so any change made before pressing the
 * button counts.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.CheckBox;

class CompileOptionsConfirmListener implements DialogInterface.OnClickListener {
  private final Activity activity;
  private final Handler handler;
  private final CheckBox firstBox;
  private final CheckBox secondBox;
  private final CheckBox thirdBox;
  private final CheckBox fourthBox;
  private final CheckBox fifthBox;

  CompileOptionsConfirmListener(Activity activity, Handler handler,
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
    dialog.dismiss();
    // This handler passes mode 0, while RootCompileConfirmListener passes 1 only after
    // DialogUtils.findSuPath has returned a path. The five flags follow in the same box order in
    // both handlers.
    DialogUtils.runInstallTask(activity, handler,
            0, firstBox.isChecked(),
            secondBox.isChecked(), thirdBox.isChecked(),
            fourthBox.isChecked(), fifthBox.isChecked());
  }
}
