/*
 * Dialog button handler that runs the action and then dismisses the dialog, whichever button index
 * it is given.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class CredentialsSubmitListener
    implements android.content.DialogInterface.OnClickListener
{

    CredentialsSubmitListener(Runnable runnable)
    {
        action = runnable;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        action.run();
        dialoginterface.dismiss();
    }

    private final Runnable action;
}
