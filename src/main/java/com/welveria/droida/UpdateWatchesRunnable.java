package com.welveria.droida;

		class UpdateWatchesRunnable implements Runnable {
			final DebugSession2 owner;

			UpdateWatchesRunnable(DebugSession2 owner) {
				this.owner = owner;
			}

			@Override
			public void run() {
				owner.owner.updateWatches(owner.owner.watches.watches);
			}
		}
