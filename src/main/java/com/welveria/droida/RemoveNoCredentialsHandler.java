/*
 * Reports a removal retry with no credentials by showing a long toast. It then runs onDone, which
 * AuthRetryTask supplies as its prepare step.
 */
package com.welveria.droida;

import android.app.Activity;

class RemoveNoCredentialsHandler
    implements Runnable
{

    RemoveNoCredentialsHandler(AuthRetryTask task, Activity activity, Runnable onDone)
    {
        this.task = task;
        this.activity = activity;
        this.onDone = onDone;
    }

    public void run()
    {
        DialogUtils.showLongToast(activity, "Rm error: no credentials");
        onDone.run();
    }

    final AuthRetryTask task;
    private final Activity activity;
    private final Runnable onDone;
}
