/*
 * Editor action listener that ties a text field to an AlertDialog, so submitting from the keyboard
 * acts like confirming the dialog.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Runs the callback and closes the dialog on the keyboard's Done action or on Enter.
 */
class DialogSubmitListener implements TextView.OnEditorActionListener {
    final CCompilerMain main;
    private final Runnable onDone;
    private final AlertDialog dialog;

    DialogSubmitListener(CCompilerMain ccompilermain, Runnable runnable, AlertDialog alertdialog) {
        main = ccompilermain;
        onDone = runnable;
        dialog = alertdialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyevent) {
        // Returning false for any other action leaves it to the view's default handling, while
        // true marks the event as consumed.
        if (actionId != EditorInfo.IME_ACTION_DONE && !DialogUtils.isEnterKeyDown(keyevent))
            return false;
        onDone.run();
        dialog.dismiss();
        return true;
    }
}
