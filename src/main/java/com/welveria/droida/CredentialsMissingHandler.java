package com.welveria.droida;

import android.app.Activity;

class CredentialsMissingHandler
    implements Runnable
{

    CredentialsMissingHandler(CommitTask committask, Activity activity, Runnable runnable)
    {
        task = committask;
        activity1 = activity;
        onDone = runnable;
    }

    public void run()
    {
        DialogUtils.showLongToast(activity1, "提交错误：没有凭据");
        onDone.run();
    }

    final CommitTask task;
    private final Activity activity1;
    private final Runnable onDone;
}
