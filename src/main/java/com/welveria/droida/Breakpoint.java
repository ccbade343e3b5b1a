/*
 * One breakpoint as a file path and line number, tied to the DebugState that holds it.
 */
package com.welveria.droida;

public class Breakpoint {
		final DebugState owner;
		public String path;
		public int line;
	
		public Breakpoint(DebugState owner, String p, Integer l)
		{
			this.owner = owner;
			path = p;
			line = l;
		}
	}
