/*
 * Dialog button listener that runs the supplied action first and then dismisses the dialog that
 * was clicked.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class RunOnConfirmListener implements DialogInterface.OnClickListener
{
	final FileDialog fileDialog;
    private final Runnable action;
    
	RunOnConfirmListener(FileDialog fileDialog, Runnable action)
	{
		this.fileDialog = fileDialog;
		this.action = action;
	}
    
	public void onClick(DialogInterface dialog, int which)
	{
		action.run();
		dialog.dismiss();
	}
}
