/*
 * Counts each finished page load in main.pageLoadCount and posts a waiting main.pageLoadAction to
 * main.handler.
 */
package com.welveria.droida;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageLoadWebViewClient extends WebViewClient
{
	final CCompilerMain main;

	PageLoadWebViewClient(CCompilerMain main)
	{
		this.main = main;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		main.pageLoadCount++;
		if (main.pageLoadAction != null)
		{
			main.handler.post(main.pageLoadAction);
			// Clearing the field after posting makes the action one-shot; the next finished page
			// finds null and posts nothing.
			main.pageLoadAction = null;
		}
	}
}
