/*
 * Step-over button handler: asks the debug session to step over; the window stays visible.
 */
package com.welveria.droida;

import android.view.View;

	class StepOverClickListener implements View.OnClickListener {
		final DebugController owner;

		StepOverClickListener(DebugController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.session.stepOver();
		}
	}
