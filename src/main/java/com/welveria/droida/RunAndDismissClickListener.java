/*
 * Dialog button handler that runs the stored action and then dismisses the dialog that raised the
 * click, so the action runs while the dialog still shows.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class RunAndDismissClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    private final Runnable action;

    RunAndDismissClickListener(CCompilerMain main, Runnable action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        action.run();
        dialogInterface.dismiss();
    }
}
