/*
 * Sends the field's current text to the session as the new value of the watched expression; the ""
 * + turns the Editable into a String.
 */
package com.welveria.droida;

import android.widget.EditText;

	class EditWatchRunnable implements Runnable {
		final DebugController owner;
		private final String expression;
		private final EditText et;

		EditWatchRunnable(DebugController owner, String expression, EditText et) {
			this.owner = owner;
			this.expression = expression;
			this.et = et;
		}

		@Override
		public void run() {
			owner.session.setVariable(expression, "" + et.getText());
		}
	}
