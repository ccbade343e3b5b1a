/*
 * Closes the progress dialog, disables the select button, clears the saved scroll position of
 * parentPath/name and navigates the file dialog into that directory.
 */
package com.welveria.droida;

import android.app.ProgressDialog;
import android.widget.EditText;

class MakeDirRunnable implements Runnable
{
	final FileDialog fileDialog;
        private final ProgressDialog progress;
        private final String parentPath;
        private final EditText nameInput;
        
	MakeDirRunnable(FileDialog dialog, ProgressDialog progress, String parentPath, EditText nameInput)
	{
		fileDialog = dialog;
        this.progress = progress;
        this.parentPath = parentPath;
        this.nameInput = nameInput;
	}

	public void run()
	{
			progress.dismiss();
			fileDialog.selectButton.setEnabled(false);
			// The name is read when run executes; parentPath "/sdcard" and text "src" give
			// "/sdcard/src".
			fileDialog.scrollPositions.put(parentPath + "/" + nameInput.getText(), null);
			fileDialog.navigateTo(parentPath + "/" + nameInput.getText());
	}
}
