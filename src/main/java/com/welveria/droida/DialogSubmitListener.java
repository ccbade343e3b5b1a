package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs the callback and closes the dialog on IME action 6 or on Enter.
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
    public boolean onEditorAction(TextView view, int i, KeyEvent keyevent) {
        // Returns false for other keys, so normal editing continues.
        if (i != 6 && !DialogUtils.isEnterKeyDown(keyevent))
            return false;
        onDone.run();
        dialog.dismiss();
        return true;
    }
}
