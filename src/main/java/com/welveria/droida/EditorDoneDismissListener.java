/*
 * On Done, or Enter as reported by DialogUtils.isEnterKeyDown, runs the stored action and then
 * always dismisses the dialog, so the action runs while the dialog still shows. Other actions
 * return false and are left to default handling.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorDoneDismissListener implements TextView.OnEditorActionListener {
    final CCompilerMain main;
    private final Runnable action;
    private final AlertDialog dialog;

    EditorDoneDismissListener(CCompilerMain main, Runnable action, AlertDialog dialog) {
        this.main = main;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || DialogUtils.isEnterKeyDown(event)) {
            action.run();
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
