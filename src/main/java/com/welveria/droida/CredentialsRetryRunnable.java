package com.welveria.droida;

import android.app.Activity;

class CredentialsRetryRunnable implements Runnable {
    final ExtractionWorker worker;
    private final String repoDir;
    private final int port;
    private final Runnable onFailure;
    private final Activity activity;
    private final boolean forceRetry;
    private final String remoteUrl;
    private final Runnable onSuccess;

    CredentialsRetryRunnable(ExtractionWorker worker, String repoDir, int port, Runnable onFailure, Activity activity, boolean forceRetry, String remoteUrl, Runnable onSuccess) {
        this.worker = worker;
        this.repoDir = repoDir;
        this.port = port;
        this.onFailure = onFailure;
        this.activity = activity;
        this.forceRetry = forceRetry;
        this.remoteUrl = remoteUrl;
        this.onSuccess = onSuccess;
    }

    public void run() {
        GitHelper.showCredentialsDialog(repoDir, port, new CompileTask(this, forceRetry, repoDir, remoteUrl, port, onSuccess, onFailure, activity), onFailure, activity);
    }
}
