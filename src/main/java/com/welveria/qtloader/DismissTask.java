/*
 * Runs on the UI thread once an install has ended, whether or not it succeeded. It closes the
 * progress dialog, then runs the optional follow-up action.
 */
package com.welveria.qtloader;

import android.app.ProgressDialog;

class DismissTask implements Runnable {
    final InstallTask task;
    private final ProgressDialog progressDialog;
    private final Runnable callback;

    DismissTask(InstallTask task, ProgressDialog progressDialog, Runnable callback) {
        this.task = task;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    public void run() {
        progressDialog.dismiss();
        if (callback != null) {
            callback.run();
        }
    }
}
