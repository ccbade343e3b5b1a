/*
 * Lets the keyboard confirm the add-watch dialog: a Done action or an Enter key-down runs the
 * shared onOk action and closes the dialog, just as the positive button does.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

	class AddWatchEditorActionListener implements TextView.OnEditorActionListener {
		final DebugController owner;
		private final Runnable onOk;
		private final AlertDialog d;

		AddWatchEditorActionListener(DebugController owner, Runnable onOk, AlertDialog d) {
			this.owner = owner;
			this.onOk = onOk;
			this.d = d;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
				|| DialogUtils.isEnterKeyDown(event)
				) {
                onOk.run();
                d.dismiss();
				// True marks the action consumed; any other action returns false so default
				// handling continues.
				return true;
            }
			
			return false;
		}
	}
