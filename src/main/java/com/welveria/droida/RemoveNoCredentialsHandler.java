package com.welveria.droida;

import android.app.Activity;

class RemoveNoCredentialsHandler
    implements Runnable
{

    RemoveNoCredentialsHandler(AuthRetryTask authretrytask, Activity activity, Runnable runnable)
    {
        task = authretrytask;
        activity1 = activity;
        onDone = runnable;
    }

    public void run()
    {
        DialogUtils.showLongToast(activity1, "Rm error: no credentials");
        onDone.run();
    }

    final AuthRetryTask task;
    private final Activity activity1;
    private final Runnable onDone;
}
