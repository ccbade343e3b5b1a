/*
 * Runs the given action when the dialog is cancelled, for example by the back key or a touch
 * outside it.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class CredentialsCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    CredentialsCancelListener(Runnable runnable)
    {
        action = runnable;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        action.run();
    }

    private final Runnable action;
}
