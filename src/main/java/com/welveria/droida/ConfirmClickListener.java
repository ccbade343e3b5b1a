/*
 * Dialog button handler that runs its action on any click; the dialog and button index are
 * ignored.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final CCompilerMain main;
	private final Runnable action;

	ConfirmClickListener(CCompilerMain main, Runnable action)
	{
		this.main = main;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		action.run();
	}
}
