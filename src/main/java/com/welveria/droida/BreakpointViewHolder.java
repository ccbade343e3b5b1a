/*
 * Caches a breakpoint row's TextView so recycled rows skip the lookup.
 */
package com.welveria.droida;

import android.widget.TextView;

class BreakpointViewHolder
{
	TextView label;
	final BreakpointAdapter adapter;

	BreakpointViewHolder(BreakpointAdapter adapter)
	{
		this.adapter = adapter;
	}
}
