/*
 * Negative-button handler of the edit-watch dialog: runs the delete action it was given, then
 * dismisses the dialog.
 */
package com.welveria.droida;

import android.content.DialogInterface;

	class DeleteWatchClickListener implements DialogInterface.OnClickListener {
		final DebugController owner;
		private final Runnable onDelWatch;

		DeleteWatchClickListener(DebugController owner, Runnable onDelWatch) {
			this.owner = owner;
			this.onDelWatch = onDelWatch;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDelWatch.run();
			dialog.dismiss();
		}
	}
