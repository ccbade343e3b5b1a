/*
 * Runs onReady at once when GitHelper.isNotPulled returns false for the repo. Otherwise it shows
 * the progress dialog and starts a background Git task in mode 1, with onReady and onPullFailed as
 * its callbacks.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class GitPullRunnable implements Runnable {
    final CCompilerMain main;
    private final String repoDir;
    private final ProgressDialog progressDialog;
    private final Runnable onReady;
    private final Runnable onPullFailed;

    GitPullRunnable(CCompilerMain main, String repoDir, Runnable onReady, ProgressDialog progressDialog, Runnable onPullFailed) {
        this.main = main;
        this.repoDir = repoDir;
        this.onReady = onReady;
        this.progressDialog = progressDialog;
        this.onPullFailed = onPullFailed;
    }

    public void run() {
        if (!GitHelper.isNotPulled(repoDir)) {
            onReady.run();
        } else {
            progressDialog.setMessage("正在拉取仓库");
            progressDialog.show();
            GitHelper.startGitTask(null, repoDir, 1, onReady, onPullFailed, main, null, false);
        }
    }
}
