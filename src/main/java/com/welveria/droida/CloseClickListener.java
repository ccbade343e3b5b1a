/*
 * Click listener that closes the owning file dialog activity without setting a result.
 */
package com.welveria.droida;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final FileDialog fileDialog;

	CloseClickListener(FileDialog dialog)
	{
		fileDialog = dialog;
	}

	public void onClick(View v)
	{
		fileDialog.finish();
	}
}
