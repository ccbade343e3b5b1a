/*
 * Stores its action in main.pendingAction and only then calls main.confirmPendingAction, so the
 * field is already set when that method runs. The button index is ignored.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class PendingActionClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    private final Runnable action;

    PendingActionClickListener(CCompilerMain main, Runnable action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        main.pendingAction = action;
        main.confirmPendingAction();
    }
}
