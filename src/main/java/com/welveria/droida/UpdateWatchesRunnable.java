/*
 * Refreshes the controller's watch table from the current DebugState's watch list on the handler
 * thread.
 */
package com.welveria.droida;

		class UpdateWatchesRunnable implements Runnable {
			final UiDebugSession owner;

			UpdateWatchesRunnable(UiDebugSession owner) {
				this.owner = owner;
			}

			@Override
			public void run() {
				owner.owner.updateWatches(owner.owner.watches.watches);
			}
		}
