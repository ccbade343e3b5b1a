package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

class PasswordSubmitListener
    implements android.widget.TextView.OnEditorActionListener
{

    PasswordSubmitListener(Runnable runnable, AlertDialog alertdialog)
    {
        action = runnable;
        alert = alertdialog;
    }

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if(i == 6)
        {
            action.run();
            alert.dismiss();
            return true;
        } else
        {
            return false;
        }
    }

    private final Runnable action;
    private final AlertDialog alert;
}
