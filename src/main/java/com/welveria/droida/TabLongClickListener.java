package com.welveria.droida;

import android.view.View;

class TabLongClickListener implements View.OnLongClickListener
{
	final TabItem tab;
	private final String tag;

	TabLongClickListener(TabItem tab, String tag)
	{
		this.tab = tab;
		this.tag = tag;
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Switches to the pressed tab first, so the confirmation acts on that tab's state. Only a
		// real change calls selectTab.
		int oldindex = tab.manager.tabHost.getCurrentTab();
		tab.manager.tabHost.setCurrentTabByTag(tag);
		if (tab.manager.tabHost.getCurrentTab() != oldindex)
			tab.manager.selectTab(tab.manager.tabHost.getCurrentTab());
		// On confirm, the pressed tab is closed and the previously current index becomes the
		// target.
		tab.main.confirmThen(new TabRestoreRunnable(this, oldindex));
		return true;
	}
}
