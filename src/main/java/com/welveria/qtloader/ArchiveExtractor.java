/*
 * Connects tar extraction to the install flow. Each file name the extractor reports goes to the UI
 * thread as a ProgressMessageTask, which updates the shared progress dialog.
 */
package com.welveria.qtloader;

import android.app.ProgressDialog;

import java.io.InputStream;

class ArchiveExtractor extends TarExtractor {
    final InstallTask task;
    private final ProgressDialog progressDialog;

    ArchiveExtractor(InstallTask task, QtLoader qtLoader,
                          InputStream inputStream, ProgressDialog progressDialog) {
        super(qtLoader, inputStream);
        this.task = task;
        this.progressDialog = progressDialog;
    }

    @Override
    void reportProgress(String name) {
        task.qtLoader.activity.runOnUiThread(new ProgressMessageTask(this, progressDialog, name));
    }
}
