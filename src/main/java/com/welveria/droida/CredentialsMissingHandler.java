/*
 * Reports a commit attempted without credentials by showing a long toast. It then runs onDone,
 * which CommitTask supplies as its prepare step.
 */
package com.welveria.droida;

import android.app.Activity;

class CredentialsMissingHandler
    implements Runnable
{

    CredentialsMissingHandler(CommitTask task, Activity activity, Runnable onDone)
    {
        this.task = task;
        this.activity = activity;
        this.onDone = onDone;
    }

    public void run()
    {
        DialogUtils.showLongToast(activity, "提交错误：没有凭据");
        onDone.run();
    }

    final CommitTask task;
    private final Activity activity;
    private final Runnable onDone;
}
