/*
 * Tapping either cell of a watch row opens the edit dialog for the expression bound when that row
 * was last updated.
 */
package com.welveria.droida;

import android.view.View;

	class WatchClickListener implements View.OnClickListener {
		final DebugController owner;
		private final String expression;

		WatchClickListener(DebugController owner, String expression) {
			this.owner = owner;
			this.expression = expression;
		}

		@Override
		public void onClick(View v) {
			owner.showEditWatchDialog(expression);
		}
	}
