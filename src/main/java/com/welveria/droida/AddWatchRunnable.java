/*
 * Adds the text now in the dialog's field as a new watch on the controller's current debug
 * session.
 */
package com.welveria.droida;

import android.widget.EditText;

	class AddWatchRunnable implements Runnable {
		final DebugController owner;
		private final EditText et;

		AddWatchRunnable(DebugController owner, EditText et) {
			this.owner = owner;
			this.et = et;
		}

		@Override
		public void run() {
			owner.session.addWatch("" + et.getText());
		}
	}
