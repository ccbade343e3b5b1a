package com.welveria.droida;

import android.app.Activity;

class RemoveErrorHandler
    implements Runnable
{

    RemoveErrorHandler(GitRemoveBackgroundTask gitremovebackgroundtask, String s, Activity activity, Runnable runnable)
    {
        task = gitremovebackgroundtask;
        error = s;
        activity1 = activity;
        onDone = runnable;
    }

    public void run()
    {
        if(error != null)
            DialogUtils.showLongToast(activity1, (new StringBuilder("Rm error: ")).append(error).toString());
        else
            DialogUtils.showLongToast(activity1, "Unknown error");
        onDone.run();
    }

    final GitRemoveBackgroundTask task;
    private final String error;
    private final Activity activity1;
    private final Runnable onDone;
}
