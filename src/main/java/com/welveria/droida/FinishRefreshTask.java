/*
 * Closes the progress dialog and reopens path in the file dialog. It disables the select button
 * and clears the stored scroll position for path before navigating.
 */
package com.welveria.droida;

import android.app.ProgressDialog;

class FinishRefreshTask
    implements Runnable
{
    FinishRefreshTask(FileDialog dialog, ProgressDialog progress, String path)
    {
        this.dialog = dialog;
        this.progress = progress;
        this.path = path;
    }

    @Override
	public void run()
    {
        progress.dismiss();
        dialog.selectButton.setEnabled(false);
        dialog.scrollPositions.put(path, null);
        dialog.navigateTo(path);
    }

    final FileDialog dialog;
    private final ProgressDialog progress;
    private final String path;
}
