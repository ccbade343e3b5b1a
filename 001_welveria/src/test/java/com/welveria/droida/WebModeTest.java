package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The test plays the page's part: Robolectric runs no JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class WebModeTest
{
	static <T> T whilePageAnswers(Callable<T> call, Runnable page, java.util.function.BooleanSupplier asked) throws Exception
	{
		ExecutorService ex = Executors.newSingleThreadExecutor();
		Future<T> f = ex.submit(call);
		while (!asked.getAsBoolean())
			Thread.sleep(5);
		page.run();
		T result = f.get();
		ex.shutdown();
		return result;
	}

	@Test
	public void textAndCaretGoThroughThePageAndBack() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		main.editor.setText("int x;");
		main.prefs.edit().putString("syntaxhlmode", "1").commit();
		main.refreshAll();
		assertEquals(View.VISIBLE, main.webEditor.getVisibility());
		assertEquals(CCompilerMain.EDITOR_PAGE, shadowOf(main.webEditor).getLastLoadedUrl());
		shadowOf(main.webEditor).getWebViewClient().onPageFinished(main.webEditor, CCompilerMain.EDITOR_PAGE);
		ShadowLooper.idleMainLooper();
		assertEquals(1, main.pageLoadCount);
		final CCompilerMain$MyJavaScriptInterface page = (CCompilerMain$MyJavaScriptInterface) shadowOf(main.webEditor).getJavascriptInterface("HTMLOUT");
		assertEquals("int x;", page.getHTML());

		String text = whilePageAnswers(main::getEditorText, () -> { page.showHTML("int y;"); page.showHTML_finish(); }, () -> main.showHtmlPending);
		assertEquals("int y;", text);
		int caret = whilePageAnswers(main::getCaretPosition, () -> { page.getCaret(3); page.getCaret_finish(); }, () -> main.caretPending);
		assertEquals(3, caret);

		// Back to the editor widget: the page doesn't answer, the last text it gave is kept.
		main.prefs.edit().putString("syntaxhlmode", "2").commit();
		main.refreshAll();
		assertEquals(View.VISIBLE, main.editor.getVisibility());
		assertEquals("int y;", main.getEditorText());
	}
}
