/*
 * Returns the selected file's path as RESULT_PATH with RESULT_OK and closes the dialog. While no
 * file is selected, a click does nothing.
 */
package com.welveria.droida;

import android.app.Activity;
import android.view.View;

class SelectResultListener implements View.OnClickListener
{
	final FileDialog fileDialog;

	SelectResultListener(FileDialog dialog)
	{
		fileDialog = dialog;
	}

	public void onClick(View v)
	{
        if (fileDialog.selectedFile != null) {
            fileDialog.getIntent().putExtra("RESULT_PATH", fileDialog.selectedFile.getPath());
            fileDialog.setResult(Activity.RESULT_OK, fileDialog.getIntent());
            fileDialog.finish();
        }
	}
}
