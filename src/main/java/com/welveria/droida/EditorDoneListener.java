/*
 * Text-field action listener that submits a dialog from the keyboard. On the Done action or an
 * Enter key-down, it runs the action, dismisses the alert and consumes the event.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorDoneListener
    implements android.widget.TextView.OnEditorActionListener
{

    EditorDoneListener(FileDialog filedialog, Runnable runnable, AlertDialog alertdialog)
    {
        dialog = filedialog;
        action = runnable;
        alert = alertdialog;
    }

    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        if(actionId != EditorInfo.IME_ACTION_DONE && !DialogUtils.isEnterKeyDown(keyevent))
        {
            // Returning false leaves any other action to default handling.
            return false;
        } else
        {
            action.run();
            alert.dismiss();
            return true;
        }
    }

    final FileDialog dialog;
    private final Runnable action;
    private final AlertDialog alert;
}
