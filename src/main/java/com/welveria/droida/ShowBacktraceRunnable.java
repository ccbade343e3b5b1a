/*
 * Posted when the frame changes: puts the signal in the status line, rebuilds the backtrace pane
 * with one tappable TextView per frame, opens the source of the last frame when it ends in "at
 * <location>", and shows the window with the backtrace pane visible.
 */
package com.welveria.droida;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

		class ShowBacktraceRunnable implements Runnable {
			final UiDebugSession owner;
			private final String signal;
			private final ArrayList frames;

			ShowBacktraceRunnable(UiDebugSession owner, String signal, ArrayList frames) {
				this.owner = owner;
				this.signal = signal;
				this.frames = frames;
			}

			@Override
			public void run() {
				owner.owner.setStatusText("Received signal " + signal + ".");
				LinearLayout txlay = (LinearLayout) owner.owner.debugView.findViewById(R.id.dbg_view_bcktxt);
				txlay.removeAllViews();

				for (String k : (ArrayList<String>) frames) {
					String fra = k;
					// Tabs become spaces and double spaces collapse once, then a hex second token
					// and an "in" third token are dropped; e.g. "#0  0x4005d0 in main () at t.c:5"
					// becomes "#0 main () at t.c:5".
					fra = fra.replace('\t', ' ').replace("  "," ");
					String[] part = fra.split(" ");
					String text = "";
					for (int j = 0; j < part.length; j++) {
						if (j == 1 && part[j].startsWith("0x")) continue;
						if (j == 2 && part[j].equals("in")) continue;
						
						text += part[j] ;
						if (j != part.length -1) text += " ";
					}
					TextView tx = new TextView(owner.owner.context);
					tx.setText(text);
					tx.setOnClickListener(new BacktraceFrameClickListener(this) );
					txlay.addView(tx);
				}

				if (frames.size() > 0) {
					String lastbt = (String) frames.get(frames.size() - 1);
					String[] part = lastbt.split(" ");
					if (part.length > 1 && part[part.length - 2].equals("at"))
						owner.showSource(part[part.length - 1]);
				}
				owner.owner.showBacktrace(1);
			}
		}
