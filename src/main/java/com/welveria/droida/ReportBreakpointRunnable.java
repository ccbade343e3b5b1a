package com.welveria.droida;

import java.io.File;

		class ReportBreakpointRunnable implements Runnable {
			final DebugSession2 owner;
			private final int l;

			ReportBreakpointRunnable(DebugSession2 owner, int l) {
				this.owner = owner;
				this.l = l;
			}

			@Override
			public void run() {
				if (l >= 0) {
					owner.owner.setStatusText("执行到断点行" + ((Breakpoint) owner.owner.watches.breakpoints.get(l)).line + " 在 " + (new File(((Breakpoint) owner.owner.watches.breakpoints.get(l)).path).getName()));
				} else
					owner.owner.setStatusText("手动");
				owner.owner.showBacktrace(0);
			}
		}
