package com.welveria.droida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.eclipse.jgit.api.errors.TransportException;

class GitRemoveBackgroundTask
    implements Runnable
{

    GitRemoveBackgroundTask(Activity activity, String s, String s1, String s2, int i, String as[], Runnable runnable, ProgressDialog progressdialog)
    {
        activity1 = activity;
        url = s;
        user = s1;
        path = s2;
        flags = i;
        credentials = as;
        onDone = runnable;
        progress = progressdialog;
    }

    public void run()
    {
        activity1.runOnUiThread(new PushProgressShower(this, progress));
        PushProgressDismisser pushprogressdismisser = new PushProgressDismisser(this, progress);
        try
        {
            GitHelper.removeAndPush(url, user, path, flags, credentials);
            activity1.runOnUiThread(pushprogressdismisser);
            if(credentials != null)
            {
                // Remember the credentials that worked, keyed by a hash of the repository URL
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                String s = (new StringBuilder("GitCreds")).append(DialogUtils.toHex(messagedigest.digest(url.getBytes()))).toString();
                PreferenceManager.getDefaultSharedPreferences(activity1).edit().putString(s, (new StringBuilder(String.valueOf(credentials[0]))).append('\0').append(credentials[1]).toString()).commit();
            }
            activity1.runOnUiThread(onDone);
        }
        catch(Exception exception)
        {
            // Ask for credentials and retry when the remote rejects the request
            if(exception instanceof TransportException && (exception.getMessage().contains("not authorized") || exception.getMessage().contains("no CredentialsProvider")))
            {
                activity1.runOnUiThread(new AuthRetryTask(this, pushprogressdismisser, url, flags, activity1, user, path, onDone));
                return;
            }
            String s1 = exception.getMessage();
            activity1.runOnUiThread(new RemoveErrorHandler(this, s1, activity1, pushprogressdismisser));
        }
    }

    private final Activity activity1;
    private final String url;
    private final String user;
    private final String path;
    private final int flags;
    private final String credentials[];
    private final Runnable onDone;
    private final ProgressDialog progress;
}
