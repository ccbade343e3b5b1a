/*
 * Caches a side menu row's TextView so recycled rows skip findViewById.
 */
package com.welveria.droida;

import android.widget.TextView;

class SideItemViewHolder
{
	TextView label;
	final SideItemAdapter adapter;

	SideItemViewHolder(SideItemAdapter adapter)
	{
		this.adapter = adapter;
	}
}
