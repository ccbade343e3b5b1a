/*
 * Bridges a WebView page to CCompilerMain. The value methods store what the page sends into its
 * fields. Each *_finish method clears the matching pending flag under its lock and calls
 * notifyAll, waking Java threads that wait on that lock for the page's answer.
 */
package com.welveria.droida;

import android.webkit.JavascriptInterface;

public class MyJavaScriptInterface
{
	final CCompilerMain main;

	public MyJavaScriptInterface(CCompilerMain main)
	{
		this.main = main;
	}

	@JavascriptInterface
	public void getCaret(int caretPos)
	{
		main.caretPosition = caretPos;
	}

	@JavascriptInterface
	public void getCaret_finish()
	{
		try
		{
			synchronized (main.caretLock)
			{
				// Cleared inside the lock before notifyAll, so a waiter re-checking the flag in a
				// loop sees false when it wakes.
				main.caretPending = false;
				main.caretLock.notifyAll();
			}
		}
		catch (Exception e)
		{}
	}

	@JavascriptInterface
	public String getHTML()
	{
		return main.editorHtml;
	}

	@JavascriptInterface
	public void getHTML_finish()
	{
		try
		{
			synchronized (main.htmlLock)
			{
				main.htmlPending = false;
				main.htmlLock.notifyAll();
			}
		}
		catch (Exception e)
		{}
	}

	@JavascriptInterface
	public void setCaret_finish()
	{
		try
		{
			synchronized (main.setCaretLock)
			{
				main.setCaretPending = false;
				main.setCaretLock.notifyAll();
			}
		}
		catch (Exception e)
		{}
	}

	@JavascriptInterface
	public void showHTML(String html)
	{
		main.shownHtml = html;
	}

	@JavascriptInterface
	public void showHTML_finish()
	{
		try
		{
			synchronized (main.showHtmlLock)
			{
				main.showHtmlPending = false;
				// Finishing showHTML also clears waitingForJs, unlike the other completions.
				main.waitingForJs = false;
				main.showHtmlLock.notifyAll();
			}
		}
		catch (Exception e)
		{}
	}
}
