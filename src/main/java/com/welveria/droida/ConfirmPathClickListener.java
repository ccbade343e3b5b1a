/*
 * Accepts the typed file name only when it is non-empty and returns currentPath, "/" and the name
 * as RESULT_PATH before closing the dialog; "/sdcard" and "a.c" give "/sdcard/a.c".
 */
package com.welveria.droida;

import android.app.Activity;
import android.view.View;

class ConfirmPathClickListener implements View.OnClickListener
{
	final FileDialog fileDialog;

	ConfirmPathClickListener(FileDialog dialog)
	{
		fileDialog = dialog;
	}

	public void onClick(View v)
	{
        if (fileDialog.fileNameEdit.getText().length() > 0) {
            fileDialog.getIntent().putExtra(
                "RESULT_PATH",
                fileDialog.currentPath + "/"
                + fileDialog.fileNameEdit.getText());
            fileDialog.setResult(Activity.RESULT_OK, fileDialog.getIntent());
            fileDialog.finish();
        }
	}
}
