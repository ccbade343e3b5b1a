/*
 * Shows a generic long toast on the UI thread when the background install throws.
 */
package com.welveria.qtloader;

import android.widget.Toast;

class ErrorToastTask implements Runnable {
    final InstallTask task;

    ErrorToastTask(InstallTask task) {
        this.task = task;
    }

    public void run() {
        Toast.makeText(task.qtLoader.activity, "Unhandled exception occurred", Toast.LENGTH_LONG).show();
    }
}
