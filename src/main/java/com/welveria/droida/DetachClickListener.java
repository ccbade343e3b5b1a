/*
 * Detach button handler: detaches the debug session, then hides the debug window while keeping it
 * for reuse.
 */
package com.welveria.droida;

import android.view.View;

	class DetachClickListener implements View.OnClickListener {
		final DebugController owner;

		DetachClickListener(DebugController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.session.detach();
			owner.hideWindow();
		}
	}
