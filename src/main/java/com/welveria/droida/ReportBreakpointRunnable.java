/*
 * Posted when the session selects a frame: shows the hit breakpoint's line and the last segment of
 * its path, or a fixed text for a negative index, then shows the window with the backtrace pane
 * hidden.
 */
package com.welveria.droida;

import java.io.File;

		class ReportBreakpointRunnable implements Runnable {
			final UiDebugSession owner;
			private final int breakpointIndex;

			ReportBreakpointRunnable(UiDebugSession owner, int breakpointIndex) {
				this.owner = owner;
				this.breakpointIndex = breakpointIndex;
			}

			@Override
			public void run() {
				if (breakpointIndex >= 0) {
					owner.owner.setStatusText("执行到断点行" + owner.owner.watches.breakpoints.get(breakpointIndex).line + " 在 " + (new File(owner.owner.watches.breakpoints.get(breakpointIndex).path).getName()));
				} else
					owner.owner.setStatusText("手动");
				owner.owner.showBacktrace(0);
			}
		}
