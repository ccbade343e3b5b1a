/*
 * Credentials callback for commits. Once the inherited credentials array has been filled, run
 * starts the commit and push again through GitHelper with the same folder, file, message, mode and
 * completion step.
 */
package com.welveria.droida;

import android.app.Activity;

class CommitRetryRunnable extends CredentialsCallback
{

    CommitRetryRunnable(CommitTask task, String dirname, String filename, String commitMessage, int mode, Runnable onDone, Activity activity)
    {
        this.task = task;
        this.dirname = dirname;
        this.filename = filename;
        this.commitMessage = commitMessage;
        this.mode = mode;
        this.onDone = onDone;
        this.activity = activity;
    }

    public void run()
    {
        // credentials is read here, so it must be set before run; CredentialsHolder assigns it
        // just before calling run.
        GitHelper.commitAndPushInBackground(dirname, filename, commitMessage, mode, credentials, onDone, activity);
    }

    final CommitTask task;
    private final String dirname;
    private final String filename;
    private final String commitMessage;
    private final int mode;
    private final Runnable onDone;
    private final Activity activity;
}
