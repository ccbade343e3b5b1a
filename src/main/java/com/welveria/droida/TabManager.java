/*
 * Keeps a list of TabItems in step with a TabHost, with tabs[i] matching host tab i. It swaps
 * editor state in and out of CCompilerMain as the current tab changes. currentIndex is the tab
 * whose state is loaded, with -1 meaning none. Switches and removals end in rebuildTabs, which
 * clears and re-adds every host tab with events suppressed.
 */
package com.welveria.droida;

import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Iterator;

class TabManager
{
	TabHost tabHost;
	boolean suppressEvents;
	public ArrayList tabs;
	int currentIndex;
	int tabCount;
	final CCompilerMain main;

	public TabManager(CCompilerMain main, TabHost tabhost)
	{
		this.main = main;
		suppressEvents = false;
		bindTabHost(tabhost);
		tabs = new ArrayList(0);
		currentIndex = -1;
		tabCount = 0;
	}

	public void addTab()
	{
		tabs.add(new TabItem(main, this));
		// The count rises only after the TabItem has added its host tab, so a change event fired
		// by the first tab sees zero and is ignored.
		tabCount++;
	}

	public void selectTab(int idx)
	{
		if (currentIndex != idx)
		{
			// The outgoing tab's editor state is saved before the new one is loaded; -1 means
			// there is nothing to save.
			if (currentIndex >= 0)
				((TabItem) tabs.get(currentIndex)).captureState();
			((TabItem) tabs.get(idx)).state.applyToMain();
			currentIndex = idx;
			tabHost.setCurrentTab(idx);
			rebuildTabs();
		}
	}

	public void removeTab(int id, int newid)
	{
		((TabItem) tabs.get(id)).state.breakpoints.clear();
		tabs.remove(id);
		tabCount--;
		if (tabCount == 0)
			addTab();
		// Resetting currentIndex makes selectTab save nothing into the shifted list and always
		// reload. A target after the removed tab shifts down by one. With A, B, C, removing 1
		// toward 2 selects index 1, now C. Removing the only tab adds a fresh one and selects 0.
		currentIndex = -1;
		selectTab(Math.max((newid < id ? newid : newid - 1), 0));
		rebuildTabs();
	}

	public void removeTabThen(int id, int newid, Runnable action)
	{
		selectTab(id);
		main.confirmThen(new TabRemoveRunnable(this, id, newid, action));
	}

	public void bindTabHost(TabHost host)
	{
		tabHost = host;
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}

	public void clearTabs()
	{
		currentIndex = -1;
		tabCount = 0;
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		tabs.clear();
	}

	public void rebuildTabs()
	{
		// suppressEvents keeps TabChangeListener from reacting to the changes caused by clearing
		// and re-adding tabs.
		suppressEvents = true;
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		Iterator iter = tabs.iterator();
		while (iter.hasNext())
		{
			TabItem tab = (TabItem) iter.next();
			tab.addToTabHost();
		}
		tabHost.setCurrentTab(currentIndex);
		suppressEvents = false;
		main.updateTabBar(true);
	}

	public boolean isCurrentTabEmpty()
	{
		// Requires currentIndex >= 0. Returns true only for a tab with no file and with empty
		// editor and saved text.
		return (((TabItem) tabs.get(currentIndex)).state.filePath == null
				&& ((TabItem) tabs.get(currentIndex)).state.currentPath
						.equals("") && ((TabItem) tabs.get(currentIndex)).state.originalPath
				.equals(""));
	}

	public void closeCurrentTab()
	{
		((TabItem) tabs.get(currentIndex)).captureState();
		// An already empty tab stays; otherwise a new empty tab is added and selected.
		if (!isCurrentTabEmpty())
		{
			addTab();
			selectTab(tabCount - 1);
		}
	}

	public void refreshIfChanged()
	{
		// Path and saved text are read before captureState overwrites them.
		String f0 = ((TabItem) tabs.get(currentIndex)).state.filePath;
		String saved0 = ((TabItem) tabs.get(currentIndex)).state.originalPath;
		((TabItem) tabs.get(currentIndex)).captureState();
		String f = ((TabItem) tabs.get(currentIndex)).state.filePath;
		// Null-aware comparison: going from null to "a.c" or back rebuilds to refresh the title,
		// and so does a new saved text, which changes the unsaved mark.
		if ((f != null && !f.equals(f0)) || (f0 != null && !f0.equals(f))
				|| !((TabItem) tabs.get(currentIndex)).state.originalPath.equals(saved0))
			rebuildTabs();
	}
}
