/*
 * Runnable that dismisses the given progress dialog, so the dismissal can be passed to code that
 * accepts a Runnable.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class DismissDialogTask
    implements Runnable
{
    DismissDialogTask(GitCommitPushTask owner, ProgressDialog progress)
    {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
	public void run()
    {
        progress.dismiss();
    }

    final GitCommitPushTask owner;
    private final ProgressDialog progress;
}
