package com.welveria.droida;

import android.app.ProgressDialog;

class PushProgressDismisser
    implements Runnable
{

    PushProgressDismisser(GitRemoveBackgroundTask gitremovebackgroundtask1, ProgressDialog progressdialog)
    {
        task = gitremovebackgroundtask1;
        progress = progressdialog;
    }

    public void run()
    {
        progress.dismiss();
    }

    final GitRemoveBackgroundTask task;
    private final ProgressDialog progress;
}
