/*
 * Edit button handler of the edit-watch dialog: applies the edit action passed in, then dismisses
 * the dialog.
 */
package com.welveria.droida;

import android.content.DialogInterface;

	class EditWatchOkListener implements DialogInterface.OnClickListener {
		final DebugController owner;
		private final Runnable onEdit;

		EditWatchOkListener(DebugController owner, Runnable onEdit) {
			this.owner = owner;
			this.onEdit = onEdit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onEdit.run();
			dialog.dismiss();
		}
	}
