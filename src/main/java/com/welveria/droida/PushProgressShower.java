/*
 * Sets the progress dialog's fixed message and shows it. GitRemoveBackgroundTask posts it to the
 * UI thread before starting the removal.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class PushProgressShower
    implements Runnable
{
    PushProgressShower(GitRemoveBackgroundTask task, ProgressDialog progress)
    {
        this.task = task;
        this.progress = progress;
    }

    @Override
	public void run()
    {
        progress.setMessage("\u5C06\u66F4\u6539\u63A8\u9001\u5230\u4ED3\u5E93");
        progress.show();
    }

    final GitRemoveBackgroundTask task;
    private final ProgressDialog progress;
}
