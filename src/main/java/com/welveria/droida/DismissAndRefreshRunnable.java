/*
 * Closes the progress dialog, disables the select button, clears the saved scroll position for
 * path, and navigates the file dialog to that path.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class DismissAndRefreshRunnable implements Runnable
{
	final FileDialog fileDialog;
        private final ProgressDialog progress;
        private final String path;
    
	DismissAndRefreshRunnable(FileDialog dialog, ProgressDialog progress, String path)
	{
		fileDialog = dialog;
		this.progress = progress;
        	this.path = path;
	}
    
	public void run()
	{
		progress.dismiss(); fileDialog.selectButton.setEnabled(false); fileDialog.scrollPositions.put(path, null); fileDialog.navigateTo(path);
	}
}
