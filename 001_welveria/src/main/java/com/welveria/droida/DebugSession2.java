package com.welveria.droida;

import java.util.ArrayList;

	class DebugSession2 extends DebugSession {
		final DebugController owner;

		public DebugSession2(DebugController owner, DebugController main, String path, String args, int backend, DebugState watches, boolean restarting) {
			super(main, path, args, backend, watches, restarting);
			this.owner = owner;
		}

		@Override
		public void onStarted() {
			owner.handler.post(new UpdateWatchesRunnable(this));
			super.onStarted();
		}

		@Override
		public void onBreakpoint(int pos) {
			int l = lastLine;
			owner.handler.post(new ReportBreakpointRunnable(this, l));
		}

		@Override
		public void showSource(int pos, final ArrayList lines) {
			owner.handler.post(new ShowSourceRunnable(this, lines, pos));
		}

		@Override
		public void onSignal(final String signal, final ArrayList frames) {
			owner.handler.post(new ShowBacktraceRunnable(this, signal, frames));
			super.onSignal(signal, frames);
		}
	}
