// Stand-in for a colour scheme of the TextWarrior editor widget, com.myopicmobile.textwarrior.a.d
// (obfuscated name). Night scheme, light grey on near black.
package com.myopicmobile.textwarrior.a;

public class d extends b
{
	public d()
	{
		super(0xFFD0D0D0, 0xFF1E1E1E, 0xFF264F78, 0xFF858585);
	}
}
