/*
 * Dialog button handler that stores true under the "dontnotify" key in the default shared
 * preferences and then cancels the dialog.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DontNotifyCancelListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  DontNotifyCancelListener(Activity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(activity).edit();
    editor.putBoolean("dontnotify", true);
    // commit writes synchronously, so the flag is saved before the dialog is cancelled.
    editor.commit();
    // cancel, unlike dismiss, also fires any cancel listener set on the dialog.
    dialog.cancel();
  }
}
