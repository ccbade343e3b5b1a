/*
 * Represents one editor tab. It holds a TabState and adds a matching tab to its TabManager's
 * TabHost, titled with the file name plus " *" when editor text differs from saved text. The tab
 * is added on construction and again by every rebuild. Each time it gets a new tag from the shared
 * CCompilerMain.tabTagCounter and a long-press handler bound to that tag.
 */
package com.welveria.droida;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.io.File;

// note: index is implicit - the n-th "tabitem" attached to tabmanager# is #n
class TabItem
{
	final CCompilerMain main;
	public TabHost.TabSpec obj;
	public TabState state;
	public TabManager manager;

	public TabItem(CCompilerMain main, TabManager manager)
	{
		this.main = main;
		state = new TabState(main);
		this.manager = manager;
		addToTabHost();
	}

	private String tabTitle()
	{
		String file = "新文件";
		// With no file path, new File(null) throws NullPointerException; catching it keeps the
		// default title.
		try
		{
			file = new File(state.filePath).getName();
		} catch (Exception e)
		{
		}
		// currentPath holds editor text and originalPath the saved text; if they differ, the title
		// gets the unsaved mark.
		try
		{
			if (!state.currentPath.equals(state.originalPath))
				file += " *";
		} catch (Exception e)
		{
		}
		return file;
	}

	@SuppressLint("NewApi")
	public void addToTabHost()
	{
		String s = CCompilerMain.tabTagCounter + "";
		CCompilerMain.tabTagCounter++;
		obj = manager.tabHost.newTabSpec(s);
		obj.setIndicator(tabTitle());
		obj.setContent(new EmptyTabContentFactory(main));
		manager.tabHost.addTab(obj);
		// The tab just added is the TabWidget's last child, at index child count minus one.
		manager.tabHost.getTabWidget()
				.getChildAt(manager.tabHost.getTabWidget().getChildCount() - 1)
				.setOnLongClickListener(new TabLongClickListener(this, s));
		manager.tabHost.getTabWidget()
				.getChildAt(manager.tabHost.getTabWidget().getChildCount() - 1)
				.setFocusable(false);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) manager.tabHost
				.getTabWidget()
				.getChildAt(
						manager.tabHost.getTabWidget().getChildCount() - 1)
				.getLayoutParams();
		// A host with no id (-1) gets tabs sized to their titles; any other host spreads tabs over
		// equal widths.
		if (manager.tabHost.getId() == -1)
		{
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				manager.tabHost.getTabWidget().setMeasureWithLargestChildEnabled(false);
			}
		} else
		{
			lp.weight = 1.0f;
			lp.width = 0;
			if (android.os.Build.VERSION.SDK_INT >= 11)
			{
				manager.tabHost.getTabWidget().setMeasureWithLargestChildEnabled(true);
			}
		}
	}

	public void captureState()
	{
		state.captureFromMain();
	}
};
