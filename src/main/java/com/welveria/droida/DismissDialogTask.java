package com.welveria.droida;

import android.app.ProgressDialog;

class DismissDialogTask
    implements Runnable
{
    DismissDialogTask(GitCommitPushTask gitcommitpushtask1, ProgressDialog progressdialog)
    {
        owner = gitcommitpushtask1;
        progress = progressdialog;
    }

    @Override
	public void run()
    {
        progress.dismiss();
    }

    final GitCommitPushTask owner;
    private final ProgressDialog progress;
}
