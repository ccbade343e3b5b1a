package com.welveria.droida;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

		class ShowSourceRunnable implements Runnable {
			final DebugSession2 owner;
			private final ArrayList lines;
			private final int pos;

			ShowSourceRunnable(DebugSession2 owner, ArrayList lines, int pos) {
				this.owner = owner;
				this.lines = lines;
				this.pos = pos;
			}

			@Override
			public void run() {
				String src = "";
				String nrs = "";
				int len1 = 0;
				int len2 = 0;
				// each line is "<line number>\t<source text>"
				for (int i = 0; i < lines.size(); i++) {
					if (i == pos) len1 = src.length();
					String line = (String) lines.get(i);
					int tab = line.indexOf('\t');
					nrs += line.substring(0, tab);
					String srcline = line.substring(tab + 1).replace("\t", "  ");
					src += srcline + (i == lines.size() - 1 ? "" : "\n");
					nrs += (i == lines.size() - 1 ? "" : "\n");
					if (i == pos) len2 = src.length();
				}

                                SpannableString s_src = new SpannableString(src);
                                s_src.setSpan(new ForegroundColorSpan(Color.RED), len1, len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.owner.setSourceView(nrs, s_src);
			}
		}
