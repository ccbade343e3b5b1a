/*
 * Dismisses the removal's progress dialog. It is also passed as the prepare and follow-up step, so
 * both failure paths close the dialog.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class PushProgressDismisser
    implements Runnable
{

    PushProgressDismisser(GitRemoveBackgroundTask task, ProgressDialog progress)
    {
        this.task = task;
        this.progress = progress;
    }

    public void run()
    {
        progress.dismiss();
    }

    final GitRemoveBackgroundTask task;
    private final ProgressDialog progress;
}
