package com.welveria.droida;

import android.app.ProgressDialog;

/**
 * Dismisses the progress dialog first, then runs the action.
 */
class DismissAndRunRunnableAlt implements Runnable {
    final CCompilerMain main;
    private final ProgressDialog dialog;
    private final Runnable action;

    DismissAndRunRunnableAlt(CCompilerMain main, ProgressDialog dialog, Runnable runnable) {
        this.main = main;
        this.dialog = dialog;
        this.action = runnable;
    }

    @Override
    public void run() {
        dialog.dismiss();
        action.run();
    }
}
