package com.welveria.droida;

import android.app.Activity;

import java.io.File;

class CompileTask extends CredentialsCallback
{
	final CredentialsRetryRunnable session;
	private final boolean deleteFirst;
	private final String path;
	private final String targetPath;
	private final int mode;
	private final Runnable onSuccess;
	private final Runnable onFailure;
	private final Activity activity;

	CompileTask(CredentialsRetryRunnable session, boolean deleteFirst, String path, String targetPath, int mode, Runnable onSuccess, Runnable onFailure, Activity activity)
	{
		this.session = session;
		this.deleteFirst = deleteFirst;
		this.path = path;
		this.targetPath = targetPath;
		this.mode = mode;
		this.onSuccess = onSuccess;
		this.onFailure = onFailure;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// When deleteFirst is set, path is removed recursively before the git task starts.
		if (deleteFirst)
		{
			File baseDir = new File(path);
			DialogUtils.deleteRecursive(baseDir);
		}
		// Uses the credentials held by the base class.
		GitHelper.startGitTask(targetPath, path, mode, onSuccess, onFailure, activity, credentials, deleteFirst);
	}
}
