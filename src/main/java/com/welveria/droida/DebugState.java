/*
 * Holds a session's watch expressions and breakpoints in insertion order; watches match by exact
 * expression text, only the first match is removed or read, and a lookup with no match returns
 * null.
 */
package com.welveria.droida;

import java.util.ArrayList;

public class DebugState {
		public ArrayList<WatchExpression> watches = new ArrayList<WatchExpression>();
		ArrayList<Breakpoint> breakpoints = new ArrayList<Breakpoint>();
	
		public DebugState()
		{
		}
		
		public void addWatch(String var)
		{
			watches.add(new WatchExpression(this, var));
		}
		
		public void addBreakpoint(String file, int line)
		{
			breakpoints.add(new Breakpoint(this, file, line));
		}
		public void removeWatch(String var)
		{
			for (WatchExpression w : watches)
			{
				if ( w.expression.equals(var))
				{
					watches.remove(w);
					break;
				}
			}
		}
		
		public String getWatchValue(String var)
		{
			for (WatchExpression w : watches)
			{
				if ( w.expression.equals(var))
				{
					return w.value;
				}
			}
			return null;
		}
	}
