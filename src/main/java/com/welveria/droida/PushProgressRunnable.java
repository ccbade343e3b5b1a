/*
 * Sets a fixed message on the given progress dialog and shows it when run.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class PushProgressRunnable implements Runnable
{
	final GitCommitPushTask task;
	private final ProgressDialog dialog;
    
	PushProgressRunnable(GitCommitPushTask task, ProgressDialog progress)
	{
		this.task = task;
        	dialog = progress;
	}
    
	public void run()
	{
		dialog.setMessage("\u5c06\u6587\u4ef6\u63a8\u9001\u5230\u4ed3\u5e93");
		dialog.show();
	}
}
