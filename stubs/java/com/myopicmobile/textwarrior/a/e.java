// Stand-in for a colour scheme of the TextWarrior editor widget, com.myopicmobile.textwarrior.a.e
// (obfuscated name). Day scheme, black on white.
package com.myopicmobile.textwarrior.a;

public class e extends b
{
	public e()
	{
		super(0xFF000000, 0xFFFFFFFF, 0xFFADD6FF, 0xFF999999);
	}
}
