package com.welveria.droida;

import android.app.Activity;

class CommitErrorHandler
    implements Runnable
{
    CommitErrorHandler(GitCommitPushTask gitcommitpushtask1, String s, Activity activity, Runnable runnable)
    {
        owner = gitcommitpushtask1;
        error = s;
        activity1 = activity;
        onDone = runnable;
    }

    @Override
	public void run()
    {
        if(error != null)
            DialogUtils.showLongToast(activity1, (new StringBuilder("Commit error: ")).append(error).toString());
        else
            DialogUtils.showLongToast(activity1, "Unknown error");
        onDone.run();
    }

    final GitCommitPushTask owner;
    private final String error;
    private final Activity activity1;
    private final Runnable onDone;
}
