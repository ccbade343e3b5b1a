/*
 * Removes a file from a repository and pushes, showing a progress dialog meanwhile. On success it
 * saves any supplied credentials in the default shared preferences and runs onDone. An
 * authorization failure hands off to AuthRetryTask to ask for credentials, and any other failure
 * shows an error toast. Dialog and toast work goes through runOnUiThread.
 */
package com.welveria.droida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.eclipse.jgit.api.errors.TransportException;

class GitRemoveBackgroundTask
    implements Runnable
{

    GitRemoveBackgroundTask(Activity activity, String dirname, String filename, String commitMessage, int mode, String credentials[], Runnable onDone, ProgressDialog progress)
    {
        this.activity = activity;
        this.dirname = dirname;
        this.filename = filename;
        this.commitMessage = commitMessage;
        this.mode = mode;
        this.credentials = credentials;
        this.onDone = onDone;
        this.progress = progress;
    }

    public void run()
    {
        activity.runOnUiThread(new PushProgressShower(this, progress));
        // Used on every outcome: directly on success, as the prepare step of an auth retry, and as
        // the follow-up of the error toast.
        PushProgressDismisser pushprogressdismisser = new PushProgressDismisser(this, progress);
        try
        {
            GitHelper.removeAndPush(dirname, filename, commitMessage, mode, credentials);
            activity.runOnUiThread(pushprogressdismisser);
            if(credentials != null)
            {
                // Remember the credentials that worked, keyed by a hash of the repository's folder
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                // The key is GitCreds plus DialogUtils.toHex of the MD5 digest of the folder
                // path's bytes in the platform charset, so each folder gets its own entry.
                String s = "GitCreds" + DialogUtils.toHex(messagedigest.digest(dirname.getBytes()));
                // The value is the username, a NUL character, then the password. commit writes
                // synchronously before onDone is posted.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(s, credentials[0] + '\0' + credentials[1]).commit();
            }
            activity.runOnUiThread(onDone);
        }
        catch(Exception exception)
        {
            // Ask for credentials and retry when the remote rejects the request
            if(exception instanceof TransportException && (exception.getMessage().contains("not authorized") || exception.getMessage().contains("no CredentialsProvider")))
            {
                activity.runOnUiThread(new AuthRetryTask(this, pushprogressdismisser, dirname, mode, activity, filename, commitMessage, onDone));
                return;
            }
            String s1 = exception.getMessage();
            // onDone is not passed on this path, so only the progress dialog is dismissed after
            // the toast.
            activity.runOnUiThread(new RemoveErrorHandler(this, s1, activity, pushprogressdismisser));
        }
    }

    private final Activity activity;
    private final String dirname;
    private final String filename;
    private final String commitMessage;
    private final int mode;
    private final String credentials[];
    private final Runnable onDone;
    private final ProgressDialog progress;
}
