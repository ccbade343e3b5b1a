/*
 * Handles a tap on one backtrace line built by ShowBacktraceRunnable, asking the session to show
 * the location after "at".
 */
package com.welveria.droida;

import android.view.View;
import android.widget.TextView;

		class BacktraceFrameClickListener implements View.OnClickListener {
			final ShowBacktraceRunnable owner;

			BacktraceFrameClickListener(ShowBacktraceRunnable owner) {
				this.owner = owner;
			}

			@Override
			public void onClick(View v) {
				// E.g. "#1 main () at foo.c:12" ends with "at", "foo.c:12"; lines with fewer than
				// two tokens are ignored.
				String[] part = ((TextView) v).getText().toString().split(" ");
				if (part.length < 2) return;
				if (part[part.length - 2].equals("at"))
					owner.owner.showSource(part[part.length - 1]);
			}
		}
