package com.welveria.droida;

import android.app.Activity;

class AuthRetryTask
    implements Runnable
{

    AuthRetryTask(GitRemoveBackgroundTask gitremovebackgroundtask, Runnable runnable, String s, int i, Activity activity, String s1, String s2, Runnable runnable1)
    {
        task = gitremovebackgroundtask;
        prepare = runnable;
        url = s;
        port = i;
        activity1 = activity;
        username = s1;
        password = s2;
        onDone = runnable1;
    }

    public void run()
    {
        prepare.run();
        GitHelper.showCredentialsDialog(url, port, new RemoveRunnable(this, url, username, password, port, onDone, activity1), new RemoveNoCredentialsHandler(this, activity1, prepare), activity1);
    }

    final GitRemoveBackgroundTask task;
    private final Runnable prepare;
    private final String url;
    private final int port;
    private final Activity activity1;
    private final String username;
    private final String password;
    private final Runnable onDone;
}
