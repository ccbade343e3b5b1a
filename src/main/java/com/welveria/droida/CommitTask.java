/*
 * Restarts a commit and push that needs credentials. run executes the prepare step, then opens the
 * credentials dialog with a CommitRetryRunnable to retry with the entered values and a
 * CredentialsMissingHandler for when none are supplied.
 */
package com.welveria.droida;

import android.app.Activity;

class CommitTask
    implements Runnable
{

    CommitTask(GitCommitPushTask owner, Runnable prepare, String dirname, int mode, Activity activity, String filename, String commitMessage, Runnable onDone)
    {
        this.owner = owner;
        this.prepare = prepare;
        this.dirname = dirname;
        this.mode = mode;
        this.activity = activity;
        this.filename = filename;
        this.commitMessage = commitMessage;
        this.onDone = onDone;
    }

    public void run()
    {
        prepare.run();
        // The missing-credentials handler gets prepare as its follow-up, so prepare can run twice
        // on that path.
        GitHelper.showCredentialsDialog(dirname, mode, new CommitRetryRunnable(this, dirname, filename, commitMessage, mode, onDone, activity), new CredentialsMissingHandler(this, activity, prepare), activity);
    }

    final GitCommitPushTask owner;
    private final Runnable prepare;
    private final String dirname;
    private final int mode;
    private final Activity activity;
    private final String filename;
    private final String commitMessage;
    private final Runnable onDone;
}
