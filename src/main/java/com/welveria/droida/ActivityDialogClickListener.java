/*
 * Dialog button handler that sends the user to the market page through DialogUtils.openSdmMarket,
 * then dismisses the clicked dialog.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;

class ActivityDialogClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  ActivityDialogClickListener(Activity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    DialogUtils.openSdmMarket(activity);
    dialog.dismiss();
  }
}
