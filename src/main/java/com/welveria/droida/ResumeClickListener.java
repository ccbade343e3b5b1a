/*
 * Resume button handler: tells the session to continue, then hides the debug window until
 * showBacktrace shows it again.
 */
package com.welveria.droida;

import android.view.View;

	class ResumeClickListener implements View.OnClickListener {
		final DebugController owner;

		ResumeClickListener(DebugController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.session.resume();
			owner.hideWindow();
		}
	}
