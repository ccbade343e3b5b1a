package com.welveria.droida;

import android.view.View;

/**
 * Closes the file dialog with no result set.
 */
class CancelClickListener2 implements View.OnClickListener
{
	final FileDialog fileDialog;

	CancelClickListener2(FileDialog dialog)
	{
		fileDialog = dialog;
	}

	public void onClick(View v)
	{
		fileDialog.finish();
	}
}
