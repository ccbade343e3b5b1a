/*
 * Dialog button listener whose onClick takes no action of its own.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener
{
	final FileDialog fileDialog;

	NoopClickListener(FileDialog fileDialog)
	{
		this.fileDialog = fileDialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
