/*
 * A credentials callback that, when run, can wipe the local repository folder and then restarts
 * the git task with the same remote, folder, mode and callbacks. It passes along the credentials
 * it holds at that moment, and also passes deleteFirst.
 */
package com.welveria.droida;

import android.app.Activity;

import java.io.File;

class GitSyncRetryTask extends CredentialsCallback
{
	final CredentialsRetryRunnable owner;
	private final boolean deleteFirst;
	private final String repoDir;
	private final String remoteUrl;
	private final int mode;
	private final Runnable onSuccess;
	private final Runnable onFailure;
	private final Activity activity;

	GitSyncRetryTask(CredentialsRetryRunnable owner, boolean deleteFirst, String repoDir, String remoteUrl, int mode, Runnable onSuccess, Runnable onFailure, Activity activity)
	{
		this.owner = owner;
		this.deleteFirst = deleteFirst;
		this.repoDir = repoDir;
		this.remoteUrl = remoteUrl;
		this.mode = mode;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// When deleteFirst is set, repoDir is removed recursively before the git task starts.
		if (deleteFirst)
		{
			File baseDir = new File(repoDir);
			DialogUtils.deleteRecursive(baseDir);
		}
		// credentials is the field inherited from CredentialsCallback and is read only here, when
		// run is called, so the git task gets whatever it holds at that point.
		GitHelper.startGitTask(remoteUrl, repoDir, mode, onSuccess, onFailure, activity, credentials, deleteFirst);
	}
}
