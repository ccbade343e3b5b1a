/*
 * Step-in button handler: asks the debug session to step into; unlike resume, the window stays
 * visible.
 */
package com.welveria.droida;

import android.view.View;

	class StepInClickListener implements View.OnClickListener {
		final DebugController owner;

		StepInClickListener(DebugController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.session.stepInto();
		}
	}
