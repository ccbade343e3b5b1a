/*
 * Runs on the UI thread after GitSyncWorker hits an authorization error, and opens the credentials
 * dialog for the repo. The dialog gets a GitSyncRetryTask that carries the original remote URL,
 * mode, deleteFirst flag and both callbacks, so the sync can be run again. onFailure is handed to
 * both the dialog and the retry task.
 */
package com.welveria.droida;

import android.app.Activity;

class CredentialsRetryRunnable implements Runnable {
    final GitSyncWorker worker;
    private final String repoDir;
    private final int mode;
    private final Runnable onFailure;
    private final Activity activity;
    private final boolean deleteFirst;
    private final String remoteUrl;
    private final Runnable onSuccess;

    CredentialsRetryRunnable(GitSyncWorker worker, String repoDir, int mode, Runnable onFailure, Activity activity, boolean deleteFirst, String remoteUrl, Runnable onSuccess) {
        this.worker = worker;
        this.repoDir = repoDir;
        this.mode = mode;
        this.onFailure = onFailure;
        this.activity = activity;
        this.deleteFirst = deleteFirst;
        this.remoteUrl = remoteUrl;
        this.onSuccess = onSuccess;
    }

    public void run() {
        GitHelper.showCredentialsDialog(repoDir, mode, new GitSyncRetryTask(this, deleteFirst, repoDir, remoteUrl, mode, onSuccess, onFailure, activity), onFailure, activity);
    }
}
