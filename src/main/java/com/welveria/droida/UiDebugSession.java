/*
 * Connects DebugSession callbacks to the controller's UI: each callback wraps its data in a
 * runnable and posts it to the controller's handler, so these view updates run on that handler's
 * thread. Watch and frame changes also call the superclass after posting, while frame selection
 * and listings do not.
 */
package com.welveria.droida;

import java.util.ArrayList;

	class UiDebugSession extends DebugSession {
		final DebugController owner;

		public UiDebugSession(DebugController owner, DebugController main, String path, String args, int backend, DebugState watches, boolean restarting) {
			super(main, path, args, backend, watches, restarting);
			this.owner = owner;
		}

		@Override
		public void onWatchesUpdated() {
			owner.handler.post(new UpdateWatchesRunnable(this));
			super.onWatchesUpdated();
		}

		@Override
		public void onFrameSelected(int breakpointIndex) {
			owner.handler.post(new ReportBreakpointRunnable(this, breakpointIndex));
		}

		@Override
		public void onListing(int pos, final ArrayList lines) {
			owner.handler.post(new ShowSourceRunnable(this, lines, pos));
		}

		@Override
		public void onFrameChanged(final String signal, final ArrayList frames) {
			owner.handler.post(new ShowBacktraceRunnable(this, signal, frames));
			super.onFrameChanged(signal, frames);
		}
	}
