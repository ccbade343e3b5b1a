package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Done or Enter runs the action and closes the prompt; other keys are left to the default handling.
 */
class EditorSubmitListener implements TextView.OnEditorActionListener
{
	final FileDialog fileDialog;
    private final Runnable action;
    private final AlertDialog alertDialog;
    
	EditorSubmitListener(FileDialog dialog, Runnable action, AlertDialog alertDialog)
	{
		fileDialog = dialog;
		this.action = action;
		this.alertDialog = alertDialog;
	}
    
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		boolean handled;
		if(actionId != EditorInfo.IME_ACTION_DONE && !DialogUtils.isEnterKeyDown(event))
			handled = false;
		else
		{
			action.run();
			alertDialog.dismiss();
			handled = true;
		}
		return handled;
	}
}
