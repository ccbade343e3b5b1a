/*
 * Holds the worker-thread body of an install. It opens the package's archive through a content
 * provider and unpacks it into installPath. It then posts the dialog dismissal and the callback to
 * the UI thread.
 */
package com.welveria.qtloader;

import android.app.ProgressDialog;
import android.net.Uri;

import java.io.InputStream;

class InstallTask implements Runnable {
    final QtLoader qtLoader;
    private final ProgressDialog progressDialog;
    private final Runnable callback;

    InstallTask(QtLoader qtLoader, ProgressDialog progressDialog, Runnable callback) {
        this.qtLoader = qtLoader;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    public void run() {
        try {
            // The archive is chosen by the package tag, so qtVersion and archIndex decide which
            // archive the provider returns.
            InputStream is = qtLoader.activity.getContentResolver().openInputStream(
                    Uri.parse("content://ru.iiec.cuteloader/qt/" + qtLoader.getQtPackageTag()));
            new ArchiveExtractor(this, qtLoader, is, progressDialog)
                    .extract(qtLoader.installPath, qtLoader.getTarExcludes(qtLoader.useDevel));
        } catch (Exception e) {
            e.printStackTrace();
            qtLoader.activity.runOnUiThread(new ErrorToastTask(this));
        }
        // This sits outside the try block, so it runs after a failure too. The dialog never stays
        // open, and the callback runs whether or not extraction succeeded.
        qtLoader.activity.runOnUiThread(new DismissTask(this, progressDialog, callback));
    }
}
