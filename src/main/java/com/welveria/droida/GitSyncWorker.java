/*
 * Syncs a repository through GitHelper.cloneOrPullRepo and reports back on the UI thread through
 * runOnUiThread. After a sync with credentials succeeds, it saves them in default shared
 * preferences under GitCreds plus the hex MD5 of the repo dir, joined by a NUL character, which is
 * the form CommitRunnable splits. An authorization TransportException opens the credentials dialog
 * through CredentialsRetryRunnable. Any other error is passed with its message to
 * ErrorReportRunnable.
 */
package com.welveria.droida;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.eclipse.jgit.api.errors.TransportException;

class GitSyncWorker implements Runnable {
    private final String remoteUrl;
    private final String repoDir;
    private final int mode;
    private final String[] credentials;
    private final Activity activity;
    private final Runnable onSuccess;
    private final Runnable onFailure;
    private final boolean deleteFirst;

    GitSyncWorker(String remoteUrl, String repoDir, int mode, String[] credentials, Activity activity, Runnable onSuccess, Runnable onFailure, boolean deleteFirst) {
        this.remoteUrl = remoteUrl;
        this.repoDir = repoDir;
        this.mode = mode;
        this.credentials = credentials;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.deleteFirst = deleteFirst;
    }

    public void run() {
        try {
            GitHelper.cloneOrPullRepo(remoteUrl, repoDir, mode, credentials);
            // Credentials are stored only after cloneOrPullRepo returns without throwing, so ones
            // that fail the sync are not saved.
            if (credentials != null) {
                String name = "GitCreds" + DialogUtils.toHex(MessageDigest.getInstance("MD5").digest(repoDir.getBytes()));
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(name, credentials[0] + '\0' + credentials[1]).commit();
            }
            activity.runOnUiThread(onSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            // Only these two message fragments open the retry dialog; other transport errors go to
            // the error report.
            if (e instanceof TransportException && (e.getMessage().contains("not authorized") || e.getMessage().contains("no CredentialsProvider"))) {
                activity.runOnUiThread(new CredentialsRetryRunnable(this, repoDir, mode, onFailure, activity, deleteFirst, remoteUrl, onSuccess));
                // Returning here keeps the failure from also being reported as a plain error.
                return;
            }
            String msg = e.getMessage();
            activity.runOnUiThread(new ErrorReportRunnable(this, msg, activity, onFailure));
        }
    }
}
