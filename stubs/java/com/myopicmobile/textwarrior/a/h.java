// Stand-in for a colour scheme of the TextWarrior editor widget, com.myopicmobile.textwarrior.a.h
// (obfuscated name). Alternative night scheme, pale green on dark blue.
package com.myopicmobile.textwarrior.a;

public class h extends b
{
	public h()
	{
		super(0xFFC8E6C9, 0xFF0F1B2D, 0xFF2E4A6B, 0xFF6B7F99);
	}
}
