/*
 * Opens the add-watch dialog on the debug controller whenever the bound view is clicked.
 */
package com.welveria.droida;

import android.view.View;

	class AddWatchClickListener implements View.OnClickListener {
		final DebugController owner;

		AddWatchClickListener(DebugController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.showAddWatchDialog();
		}
	}
