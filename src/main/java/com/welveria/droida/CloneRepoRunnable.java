/*
 * Shows the progress dialog with a message naming the repository typed in repoNameInput. It then
 * hands that text and a target directory to GitHelper.startGitTask, along with the onReady and
 * onError callbacks and the owning file dialog.
 */
package com.welveria.droida;

import android.app.ProgressDialog;
import android.widget.EditText;

import java.io.File;

class CloneRepoRunnable implements Runnable
{
	final FileDialog fileDialog;
        private final Runnable onError;
        private final Runnable onReady;
        private final String parentPath;
        private final EditText nameInput;
        private final EditText repoNameInput;
        private final ProgressDialog progress;
    
    CloneRepoRunnable(FileDialog dialog, ProgressDialog progress, EditText repoNameInput, String parentPath, EditText nameInput, Runnable onReady, Runnable onError)
    {
        fileDialog = dialog;
        this.progress = progress;
        this.repoNameInput = repoNameInput;
        this.parentPath = parentPath;
        this.nameInput = nameInput;
        this.onReady = onReady;
        this.onError = onError;
    }
    
	public void run()
	{
		progress.setMessage("正在克隆仓库 " + repoNameInput.getText());
		progress.show();
		// The target is built with File, so the typed name is joined to parentPath with one
		// separator: parentPath "/sdcard" and name "proj" give "/sdcard/proj".
		GitHelper.startGitTask(repoNameInput.getText() + "",
				new File(parentPath, nameInput.getText() + "").getPath(), 1, onReady,
				onError, fileDialog, null, true);
	}
}
