/*
 * Keyboard path of the edit-watch dialog: Done or an Enter key-down runs the same edit action as
 * the Edit button and closes the dialog; other actions return false so default handling continues.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

	class EditWatchEditorActionListener implements TextView.OnEditorActionListener {
		final DebugController owner;
		private final Runnable onEdit;
		private final AlertDialog d;

		EditWatchEditorActionListener(DebugController owner, Runnable onEdit, AlertDialog d) {
			this.owner = owner;
			this.onEdit = onEdit;
			this.d = d;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
				|| DialogUtils.isEnterKeyDown(event)
				) {
                onEdit.run();
                d.dismiss();
				return true;
            }
			
			return false;
		}
	}
