/*
 * Tests the WebView editor mode, where Robolectric runs no JavaScript, so Page, a background
 * thread, plays the page. It polls the last URL loaded into main.webEditor and answers through
 * main's HTMLOUT interface object as the page's script would. The two sides share main's flags
 * waitingForJs, showHtmlPending, caretPending and setCaretPending, and Page checks them under
 * main.showHtmlLock and main.setCaretLock. webMode switches the mode, reports the page as loaded,
 * starts a Page and waits until it has taken the text.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The test plays the page's part (Page): Robolectric runs no JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class WebModeTest
{
	/** The editor page: its textarea's text and caret, answering main's last script through HTMLOUT. */
	static class Page extends Thread
	{
		final CCompilerMain main;
		final MyJavaScriptInterface out;
		/**
		 * volatile because both the test thread and the Page thread read and write these fields.
		 */
		volatile String text = "";
		volatile int caret;
		volatile boolean stop;

		Page(CCompilerMain main)
		{
			this.main = main;
			out = (MyJavaScriptInterface) shadowOf(main.webEditor).getJavascriptInterface("HTMLOUT");
			// The thread starts only after both final fields are set.
			start();
		}

		String script()
		{
			// String.valueOf turns a null URL into "null", so contains() does not throw before
			// anything has loaded.
			return String.valueOf(shadowOf(main.webEditor).getLastLoadedUrl());
		}

		public void run()
		{
			while (!stop)
			{
				synchronized (main.showHtmlLock)
				{
					// Main is waiting for the getHTML script: what main hands over becomes the
					// page's text, as "int x;" does in the first test.
					if (main.waitingForJs && script().contains("value=window.HTMLOUT.getHTML()"))
					{
						text = out.getHTML();
						out.showHTML_finish();
					}
					else if (main.showHtmlPending && script().contains("showHTML("))
					{
						// The page's current text goes back to main as the user's typing would.
						out.showHTML(text);
						out.showHTML_finish();
					}
				}
				if (main.caretPending)
				{
					// Main's caret request gets the page's caret.
					out.getCaret(caret);
					out.getCaret_finish();
				}
				synchronized (main.setCaretLock)
				{
					// The first number of the last setSelectionRange call becomes the caret:
					// "setSelectionRange(19," gives 19.
					Matcher m = Pattern.compile("setSelectionRange\\((\\d+),").matcher(script());
					if (main.setCaretPending && m.find())
					{
						caret = Integer.parseInt(m.group(1));
						out.setCaret_finish();
					}
				}
				// A short pause between polls; an interrupt is ignored, so only stop ends the
				// loop.
				try { Thread.sleep(2); } catch (InterruptedException e) {}
			}
		}
	}

	/** main switched to the WebView mode, its page loaded and played by a Page that has taken the text. */
	static Page webMode(CCompilerMain main, String text) throws Exception
	{
		main.editor.setText(text);
		main.prefs.edit().putString("syntaxhlmode", "1").commit();
		// syntaxhlmode "1" makes refreshAll show the WebView and load EDITOR_PAGE.
		main.refreshAll();
		assertEquals(View.VISIBLE, main.webEditor.getVisibility());
		assertEquals(CCompilerMain.EDITOR_PAGE, shadowOf(main.webEditor).getLastLoadedUrl());
		// Robolectric loads no page, so onPageFinished is called by hand.
		shadowOf(main.webEditor).getWebViewClient().onPageFinished(main.webEditor, CCompilerMain.EDITOR_PAGE);
		Page page = new Page(main);
		handOver(main);
		return page;
	}

	/** Runs main's posted scripts until the page has taken the text: the hand-over ends on its answer. */
	static void handOver(CCompilerMain main) throws Exception
	{
		// Runs main's posted work every 5 ms for up to one second, until main stops waiting for
		// the page.
		long t = System.currentTimeMillis();
		do
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		while (main.waitingForJs && System.currentTimeMillis() - t < 1000);
		assertFalse(main.waitingForJs);
	}

	@Test
	public void textAndCaretGoThroughThePageAndBack() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		Page page = webMode(main, "int x;");
		// The page was loaded once for the switch.
		assertEquals(1, main.pageLoadCount);
		assertEquals("int x;", page.text);

		// The user types in the page.
		page.text = "int y;";
		page.caret = 3;
		// Both values reach main only through Page's answers.
		assertEquals("int y;", main.getEditorText());
		assertEquals(3, main.getCaretPosition());

		// Back to the editor widget: the page doesn't answer, the last text it gave is kept.
		page.stop = true;
		page.join();
		main.prefs.edit().putString("syntaxhlmode", "2").commit();
		main.refreshAll();
		assertEquals(View.VISIBLE, main.editor.getVisibility());
		assertEquals("int y;", main.getEditorText());
	}

	@Test
	public void findAndReplaceMoveThePagesCaretAndChangeItsText() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		Page page = webMode(main, "int a; int ab; Int a;");
		main.showFindDialog();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText find = (EditText) EditorToolsTest.child(d, EditText.class, 0), replace = (EditText) EditorToolsTest.child(d, EditText.class, 1);
		((CheckBox) EditorToolsTest.child(d, CheckBox.class, 0)).setChecked(true);
		((CheckBox) EditorToolsTest.child(d, CheckBox.class, 1)).setChecked(true);
		((CheckBox) EditorToolsTest.child(d, CheckBox.class, 2)).setChecked(true);
		((CheckBox) EditorToolsTest.child(d, CheckBox.class, 3)).setChecked(false);
		find.setText("a");
		replace.setText("b");
		// In "int a; int ab; Int a;" the a's standing alone are at 4 and 19, while the a in "ab"
		// at 11 is passed over. The third search wraps back to 4.
		for (int at : new int[] {4, 19, 4})
		{
			EditorToolsTest.child(d, Button.class, 0).performClick();
			assertEquals(at, page.caret);
		}

		EditorToolsTest.child(d, Button.class, 1).performClick();
		handOver(main);
		assertEquals("int b; int ab; Int a;", page.text);
		// The caret lands after the new "b": 4 + 1 = 5.
		assertEquals(5, page.caret);
		EditorToolsTest.child(d, Button.class, 2).performClick();
		handOver(main);
		// The a at 19 is replaced and "ab" is left alone; main's text matches the page's.
		assertEquals("int b; int ab; Int b;", page.text);
		assertEquals("int b; int ab; Int b;", main.getEditorText());
		page.stop = true;
	}
}
