/*
 * Runnable whose run dismisses the given progress dialog and does nothing else.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class DismissRunnable implements Runnable
{
	final FileDialog fileDialog;
        private final ProgressDialog progress;
    
	DismissRunnable(FileDialog fileDialog, ProgressDialog progress)
	{
		this.fileDialog = fileDialog;
                this.progress = progress;
	}

	public void run()
	{
		progress.dismiss();
	}
}
