/*
 * Removes a tab through TabManager.removeTab with the given target index, then runs the follow-up
 * action, which sees the updated tabs.
 */
package com.welveria.droida;

class TabRemoveRunnable implements Runnable
{
	final TabManager manager;
	private final int index;
	private final int targetIndex;
	private final Runnable onDone;

	TabRemoveRunnable(TabManager manager, int index, int targetIndex, Runnable onDone)
	{
		this.manager = manager;
		this.index = index;
		this.targetIndex = targetIndex;
		this.onDone = onDone;
	}

	@Override
	public void run()
	{
		manager.removeTab(index, targetIndex);
		onDone.run();
	}
}
