/*
 * Dialog button handler that only runs the stored action. It doesn't dismiss the dialog itself and
 * ignores which button was pressed.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class RunOnClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    private final Runnable action;

    RunOnClickListener(CCompilerMain main, Runnable action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        action.run();
    }
}
