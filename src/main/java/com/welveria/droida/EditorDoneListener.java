package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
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

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if(i != 6 && !DialogUtils.isEnterKeyDown(keyevent))
        {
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
