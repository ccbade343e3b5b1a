/*
 * Keyboard counterpart of the confirm button. On Done or Enter with a non-empty name, it returns
 * currentPath, "/" and the name as RESULT_PATH and finishes.
 */
package com.welveria.droida;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorConfirmListener implements TextView.OnEditorActionListener
{
	final FileDialog fileDialog;

	EditorConfirmListener(FileDialog dialog)
	{
		fileDialog = dialog;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
        if (!(actionId == EditorInfo.IME_ACTION_DONE || DialogUtils.isEnterKeyDown(event)))
            return false;
        if (fileDialog.fileNameEdit.getText().length() > 0) {
            fileDialog.getIntent().putExtra(
                "RESULT_PATH",
                fileDialog.currentPath + "/"
                + fileDialog.fileNameEdit.getText());
            fileDialog.setResult(Activity.RESULT_OK, fileDialog.getIntent());
            fileDialog.finish();
        }
        // Done or Enter is reported as handled even when the name is empty and nothing happens;
        // other keys return false above.
        return true;
	}
}
