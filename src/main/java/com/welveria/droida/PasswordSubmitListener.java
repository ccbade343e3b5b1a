/*
 * Keyboard action listener that, on the Done action only, runs the action, dismisses the alert and
 * reports the event handled.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordSubmitListener
    implements android.widget.TextView.OnEditorActionListener
{

    PasswordSubmitListener(Runnable runnable, AlertDialog alertdialog)
    {
        action = runnable;
        alert = alertdialog;
    }

    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            action.run();
            alert.dismiss();
            return true;
        } else
        {
            // Any other action, including a hardware Enter key event, returns false and falls
            // through to default handling.
            return false;
        }
    }

    private final Runnable action;
    private final AlertDialog alert;
}
