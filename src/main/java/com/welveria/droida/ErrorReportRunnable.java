/*
 * Runnable that shows an error dialog for a failed clone and then runs a follow-up callback. A
 * null error text selects a generic message; otherwise the text is shown after a fixed prefix.
 */
package com.welveria.droida;

import android.app.Activity;

class ErrorReportRunnable implements Runnable {
  final GitSyncWorker owner;
  private final String error;
  private final Activity activity;
  private final Runnable callback;

  ErrorReportRunnable(GitSyncWorker owner, String error,
                      Activity activity, Runnable callback) {
    this.owner = owner;
    this.error = error;
    this.activity = activity;
    this.callback = callback;
  }

  public void run() {
    if(error != null)
      DialogUtils.showErrorMessage(activity, "克隆错误： " + error);
    else
      DialogUtils.showErrorMessage(activity, "未知错误");
    // The callback runs right after the message is shown, whichever branch was taken.
    callback.run();
  }
}
