/*
 * Removes the watch with exactly this expression from the controller's current debug session when
 * run.
 */
package com.welveria.droida;

	class DeleteWatchRunnable implements Runnable {
		final DebugController owner;
		private final String expression;

		DeleteWatchRunnable(DebugController owner, String expression) {
			this.owner = owner;
			this.expression = expression;
		}

		@Override
		public void run() {
			owner.session.removeWatch(expression);
		}
	}
