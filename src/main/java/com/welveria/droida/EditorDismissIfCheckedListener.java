/*
 * Runs the stored action on the keyboard's Done action or when DialogUtils.isEnterKeyDown reports
 * Enter. It then dismisses the dialog only if the check box is ticked at that moment. Returning
 * true marks the event as handled. Other editor actions return false and fall through to default
 * handling.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

class EditorDismissIfCheckedListener implements TextView.OnEditorActionListener {
    final CCompilerMain main;
    private final Runnable action;
    private final CheckBox checkBox;
    private final AlertDialog dialog;

    EditorDismissIfCheckedListener(CCompilerMain main, Runnable action, CheckBox box, AlertDialog dialog) {
        this.main = main;
        this.action = action;
        this.checkBox = box;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || DialogUtils.isEnterKeyDown(event)) {
            action.run();
            if (checkBox.isChecked()) {
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }
}
