package com.welveria.droida;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.eclipse.jgit.api.errors.TransportException;

class ExtractionWorker implements Runnable {
    private final String remoteUrl;
    private final String repoDir;
    private final int port;
    private final String[] credentials;
    private final Activity activity;
    private final Runnable onSuccess;
    private final Runnable onFailure;
    private final boolean forceRetry;

    ExtractionWorker(String remoteUrl, String repoDir, int port, String[] credentials, Activity activity, Runnable onSuccess, Runnable onFailure, boolean forceRetry) {
        this.remoteUrl = remoteUrl;
        this.repoDir = repoDir;
        this.port = port;
        this.credentials = credentials;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.forceRetry = forceRetry;
    }

    public void run() {
        try {
            GitHelper.cloneOrPullRepo(remoteUrl, repoDir, port, credentials);
            if (credentials != null) {
                String name = "GitCreds" + DialogUtils.toHex(MessageDigest.getInstance("MD5").digest(repoDir.getBytes()));
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(name, credentials[0] + '\0' + credentials[1]).commit();
            }
            activity.runOnUiThread(onSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof TransportException && (e.getMessage().contains("not authorized") || e.getMessage().contains("no CredentialsProvider"))) {
                activity.runOnUiThread(new CredentialsRetryRunnable(this, repoDir, port, onFailure, activity, forceRetry, remoteUrl, onSuccess));
                return;
            }
            String msg = e.getMessage();
            activity.runOnUiThread(new ErrorReportRunnable(this, msg, activity, onFailure));
        }
    }
}
