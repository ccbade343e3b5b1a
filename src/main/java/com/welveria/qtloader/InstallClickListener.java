/*
 * Handles the confirm button of the install prompt. It starts the background install with a
 * progress dialog and passes along the action to run afterwards.
 */
package com.welveria.qtloader;

import android.content.DialogInterface;

class InstallClickListener implements DialogInterface.OnClickListener {
    final QtLoader qtLoader;
    private final Runnable callback;

    InstallClickListener(QtLoader qtLoader, Runnable callback) {
        this.qtLoader = qtLoader;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        qtLoader.runWithProgress(callback);
    }
}
