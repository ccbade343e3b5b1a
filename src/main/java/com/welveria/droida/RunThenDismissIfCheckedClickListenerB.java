package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

/**
 * Runs the action and closes the dialog only while the checkbox is ticked.
 */
class RunThenDismissIfCheckedClickListenerB implements View.OnClickListener {
    final CCompilerMain main;
    private final Runnable action;
    private final CheckBox checkBox;
    private final AlertDialog dialog;

    RunThenDismissIfCheckedClickListenerB(CCompilerMain main, Runnable action, CheckBox box, AlertDialog dialog) {
        this.main = main;
        this.action = action;
        this.checkBox = box;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The action always runs first; the checkbox only decides whether the dialog stays open.
        action.run();
        if (checkBox.isChecked()) {
            dialog.dismiss();
        }
    }
}
