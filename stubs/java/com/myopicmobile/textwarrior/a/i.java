// Stand-in for a colour scheme of the TextWarrior editor widget, com.myopicmobile.textwarrior.a.i
// (obfuscated name). Alternative day scheme, dark brown on cream.
package com.myopicmobile.textwarrior.a;

public class i extends b
{
	public i()
	{
		super(0xFF3E2723, 0xFFFDF6E3, 0xFFEEE8D5, 0xFF93A1A1);
	}
}
