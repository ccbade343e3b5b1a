/*
 * Dialog button handler that shows a fixed error message asking for more internal memory through
 * DialogUtils.showErrorMessage.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;

class LowMemoryMessageListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  LowMemoryMessageListener(Activity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    DialogUtils.showErrorMessage(activity, "Needed more internal memory (100MB+)");
  }
}
