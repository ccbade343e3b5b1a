/*
 * Shows a long toast for a failed removal, using the error text or a generic message when it is
 * null. It then runs onDone, which closes the progress dialog.
 */
package com.welveria.droida;

import android.app.Activity;

class RemoveErrorHandler
    implements Runnable
{

    RemoveErrorHandler(GitRemoveBackgroundTask task, String error, Activity activity, Runnable onDone)
    {
        this.task = task;
        this.error = error;
        this.activity = activity;
        this.onDone = onDone;
    }

    public void run()
    {
        if(error != null)
            DialogUtils.showLongToast(activity, "Rm error: " + error);
        else
            DialogUtils.showLongToast(activity, "Unknown error");
        onDone.run();
    }

    final GitRemoveBackgroundTask task;
    private final String error;
    private final Activity activity;
    private final Runnable onDone;
}
