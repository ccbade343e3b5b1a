/*
 * Dialog button handler that calls main.onMainDialogConfirmed, ignoring both the dialog passed in
 * and which button was pressed.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class MainActionClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;

    MainActionClickListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        main.onMainDialogConfirmed();
    }
}
