/*
 * Pulls the repository at the given path with a progress dialog. If GitHelper.hasGitDir returns 0
 * for it, onReady runs at once and no git task starts.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class PullRepoRunnable implements Runnable
{
	final FileDialog fileDialog;
        private final Runnable onReady;
        private final ProgressDialog progress;
        private final Runnable onError;
        private final String repo;
    
	PullRepoRunnable(FileDialog dialog, String repo, Runnable onReady, ProgressDialog progress, Runnable onError)
	{
		fileDialog = dialog;
		this.onReady = onReady;
        	this.progress = progress;
        	this.onError = onError;
            this.repo = repo;
	}
    
	public void run()
	{
        if(GitHelper.hasGitDir(repo) == 0)
            onReady.run();
        else
        {
		progress.setMessage("\u6b63\u5728\u62c9\u53d6\u4ed3\u5e93");
		progress.show();
		// The first argument is null here, where cloning passes the text typed as the repository.
		GitHelper.startGitTask(null, repo, 1, onReady, onError, fileDialog, null, false);
        }
	}
}
