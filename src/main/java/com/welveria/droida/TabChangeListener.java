/*
 * Loads the tab the user picks, but ignores tab change events while no tabs are counted or while
 * TabManager is rebuilding the strip.
 */
package com.welveria.droida;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener
{
	final TabManager manager;

	TabChangeListener(TabManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		if (manager.tabCount != 0 && !manager.suppressEvents)
			manager.selectTab(manager.tabHost.getCurrentTab());
	}
}
