/*
 * When run, scrolls the given ScrollView to the bottom of its content with fullScroll(FOCUS_DOWN).
 */
package com.welveria.droida;

import android.view.View;
import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable
{
	final CCompilerOutput activity;
	private final ScrollView scrollView;

	ScrollToBottomRunnable(CCompilerOutput activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.fullScroll(View.FOCUS_DOWN);
	}
}
