/*
 * Positive-button handler of the add-watch dialog; runs the add action it was given, then
 * dismisses the dialog.
 */
package com.welveria.droida;

import android.content.DialogInterface;

	class AddWatchOkListener implements DialogInterface.OnClickListener {
		final DebugController owner;
		private final Runnable onOk;

		AddWatchOkListener(DebugController owner, Runnable onOk) {
			this.owner = owner;
			this.onOk = onOk;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onOk.run();
			dialog.dismiss();
		}
	}
