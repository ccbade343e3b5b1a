/*
 * Shows a long toast for a failed commit, using the error text when present and a generic message
 * when it is null, then runs onDone.
 */
package com.welveria.droida;

import android.app.Activity;

class CommitErrorHandler
    implements Runnable
{
    CommitErrorHandler(GitCommitPushTask owner, String error, Activity activity, Runnable onDone)
    {
        this.owner = owner;
        this.error = error;
        this.activity = activity;
        this.onDone = onDone;
    }

    @Override
	public void run()
    {
        if(error != null)
            DialogUtils.showLongToast(activity, "Commit error: " + error);
        else
            DialogUtils.showLongToast(activity, "Unknown error");
        // Runs after either toast, so the follow-up step happens whatever the message.
        onDone.run();
    }

    final GitCommitPushTask owner;
    private final String error;
    private final Activity activity;
    private final Runnable onDone;
}
