/*
 * Carries one archive entry name to the UI thread and shows it as the progress dialog's message,
 * since views may only be changed on that thread.
 */
package com.welveria.qtloader;

import android.app.ProgressDialog;

class ProgressMessageTask implements Runnable {
    final ArchiveExtractor extractor;
    private final ProgressDialog progressDialog;
    private final String message;

    ProgressMessageTask(ArchiveExtractor extractor, ProgressDialog progressDialog, String message) {
        this.extractor = extractor;
        this.progressDialog = progressDialog;
        this.message = message;
    }

    public void run() {
        progressDialog.setMessage("Unpacking " + message);
    }
}
