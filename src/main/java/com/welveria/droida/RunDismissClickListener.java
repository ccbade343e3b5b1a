/*
 * Dialog button handler that runs its action before dismissing the dialog; the button index is
 * ignored.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class RunDismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    RunDismissClickListener(FileDialog filedialog, Runnable runnable)
    {
        dialog = filedialog;
        action = runnable;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        action.run();
        dialoginterface.dismiss();
    }

    final FileDialog dialog;
    private final Runnable action;
}
