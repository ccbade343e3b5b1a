/*
 * Dialog button handler that opens an app's market page after a signature check.
 * DialogUtils.pendingResume records that the user left, so DeferredInitRunnable can call
 * promptUpdate once on return.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketLinkClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  MarketLinkClickListener(Activity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Without a valid signature the dialog just closes and no market page is opened.
    if(!DialogUtils.isSignatureValid((Context) activity))
      dialog.dismiss();
    else {
      // The flag is set before startActivity, so it is already true when this activity resumes.
      DialogUtils.pendingResume = true;
      Intent intent =
              new Intent("android.intent.action.VIEW",
                      Uri.parse("market://details?id=com.example.gcc4droia"));
      // NO_HISTORY keeps the market screen out of the back stack once the user leaves it, and the
      // second flag clears it when the task is reset.
      intent
              .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      activity.startActivity(intent);
      dialog.dismiss();
    }
  }
}
