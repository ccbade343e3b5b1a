/*
 * Dialog button handler that passes the stored activity and handler to DialogUtils.promptUpdate.
 * After that call returns, it dismisses the clicked dialog.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

class DialogActionClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;
  private final Handler handler;

  DialogActionClickListener(Activity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  public void onClick(DialogInterface dialog, int which) {
    DialogUtils.promptUpdate(activity, handler);
    dialog.dismiss();
  }
}
