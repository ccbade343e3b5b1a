package com.welveria.droida;

import android.app.Activity;

class RemoveRunnable extends CredentialsCallback
{

    RemoveRunnable(AuthRetryTask authretrytask, String s, String s1, String s2, int i, Runnable runnable, Activity activity)
    {
        super();
        task = authretrytask;
        url = s;
        username = s1;
        password = s2;
        port = i;
        onDone = runnable;
        activity1 = activity;
    }

    public void run()
    {
        GitHelper.removeInBackground(url, username, password, port, credentials, onDone, activity1);
    }

    final AuthRetryTask task;
    private final String url;
    private final String username;
    private final String password;
    private final int port;
    private final Runnable onDone;
    private final Activity activity1;
}
