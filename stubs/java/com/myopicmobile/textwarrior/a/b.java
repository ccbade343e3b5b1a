// Stand-in for the TextWarrior editor widget's colour scheme base, com.myopicmobile.textwarrior.a.b
// (obfuscated name): a colour for each slot of c, and whether the scheme is a dark one.
package com.myopicmobile.textwarrior.a;

import android.graphics.Color;

import java.util.EnumMap;

public abstract class b
{
	private final EnumMap<c, Integer> colors = new EnumMap<c, Integer>(c.class);

	protected b(int foreground, int background, int selection, int lineNumber)
	{
		colors.put(c.FOREGROUND, foreground);
		colors.put(c.BACKGROUND, background);
		colors.put(c.SELECTION_BACKGROUND, selection);
		colors.put(c.LINE_NUMBER, lineNumber);
	}

	/** The colour (ARGB) of that slot. */
	public int a(c slot)
	{
		return colors.get(slot);
	}

	/** Whether this is a dark scheme: its background is darker than middle grey. */
	public boolean c()
	{
		int bg = a(c.BACKGROUND);
		return Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114 < 128000;
	}
}
