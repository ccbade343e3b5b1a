// Stand-in for the TextWarrior editor widget's colour-scheme slots, com.myopicmobile.textwarrior.a.c
// (obfuscated name): the parts of the editor a scheme colours.
package com.myopicmobile.textwarrior.a;

public enum c
{
	FOREGROUND, BACKGROUND, SELECTION_BACKGROUND, LINE_NUMBER
}
