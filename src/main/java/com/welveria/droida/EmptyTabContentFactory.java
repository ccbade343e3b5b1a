/*
 * Gives each tab a fresh blank View, so tabs carry no content of their own.
 */
package com.welveria.droida;

import android.view.View;
import android.widget.TabHost;

class EmptyTabContentFactory implements TabHost.TabContentFactory
{
	final CCompilerMain main;

	EmptyTabContentFactory(CCompilerMain main)
	{
		this.main = main;
	}

	@Override
	public View createTabContent(String tag)
	{
		return new View(main);
	}
}
