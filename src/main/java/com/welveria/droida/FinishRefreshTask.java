package com.welveria.droida;

import android.app.ProgressDialog;

class FinishRefreshTask
    implements Runnable
{
    FinishRefreshTask(FileDialog filedialog1, ProgressDialog progressdialog, String s)
    {
        dialog = filedialog1;
        progress = progressdialog;
        path = s;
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
