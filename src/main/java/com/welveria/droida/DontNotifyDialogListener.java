/*
 * Button handler that records the "dontnotify" choice as true in the default shared preferences
 * and then cancels the dialog.
 */
package com.welveria.droida;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DontNotifyDialogListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  DontNotifyDialogListener(Activity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
    editor.putBoolean("dontnotify", true);
    // The write is committed synchronously, so the stored flag is in place before cancel runs.
    editor.commit();
    // Cancelling, rather than dismissing, also triggers any cancel listener attached to the
    // dialog.
    dialog.cancel();
  }
}
