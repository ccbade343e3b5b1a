/*
 * Posted with a source listing: splits each "number<TAB>text" line into a numbers column and a
 * source column, both newline-joined, and colours line pos red before passing both to the
 * controller.
 */
package com.welveria.droida;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

		class ShowSourceRunnable implements Runnable {
			final UiDebugSession owner;
			private final ArrayList lines;
			private final int pos;

			ShowSourceRunnable(UiDebugSession owner, ArrayList lines, int pos) {
				this.owner = owner;
				this.lines = lines;
				this.pos = pos;
			}

			@Override
			public void run() {
				String src = "";
				String nrs = "";
				int markStart = 0;
				int markEnd = 0;
				// each line is "<line number>\t<source text>"
				for (int i = 0; i < lines.size(); i++) {
					// markStart and markEnd bracket line pos in src, including its newline unless
					// it is last; a pos outside the list leaves both 0 and the span empty. E.g.
					// "7\tint a;" and "8\tb++;" with pos 1 mark offsets 7 to 11.
					if (i == pos) markStart = src.length();
					String line = (String) lines.get(i);
					int tab = line.indexOf('\t');
					nrs += line.substring(0, tab);
					String srcline = line.substring(tab + 1).replace("\t", "  ");
					src += srcline + (i == lines.size() - 1 ? "" : "\n");
					nrs += (i == lines.size() - 1 ? "" : "\n");
					if (i == pos) markEnd = src.length();
				}

                                SpannableString s_src = new SpannableString(src);
                                s_src.setSpan(new ForegroundColorSpan(Color.RED), markStart, markEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.owner.setSourceView(nrs, s_src);
			}
		}
