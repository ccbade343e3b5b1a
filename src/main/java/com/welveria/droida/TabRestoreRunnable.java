/*
 * Removes the tab now shown in the TabHost and selects toward the earlier index. For example,
 * long-pressing tab 2 while on tab 0 removes tab 2 and selects tab 0.
 */
package com.welveria.droida;

class TabRestoreRunnable implements Runnable
{
	final TabLongClickListener listener;
	private final int index;

	TabRestoreRunnable(TabLongClickListener listener, int index)
	{
		this.listener = listener;
		this.index = index;
	}

	@Override
	public void run()
	{
		listener.tab.manager.removeTab(listener.tab.manager.tabHost
				.getCurrentTab(), index);
	}
}
