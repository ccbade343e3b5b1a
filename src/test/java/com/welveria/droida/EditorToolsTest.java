/*
 * Tests the editor's tools under Robolectric: the find/replace dialog with wrapping, whole-word
 * and case rules; the go-to-line dialog with out-of-range input; completion lists from the
 * built-in list and from the plugin compiler; code formatting through indent and its error dialog;
 * and colour schemes chosen by settings. child() finds dialog widgets by exact class and position.
 * type() feeds characters the way typing does and waits while main.busy is set. Tests that need
 * the plugin start from TerminalTest.started().
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest
{
	/** The find dialog's views in the order the dialog lays them out. */
	static View child(AlertDialog d, Class type, int n)
	{
		ViewGroup g = (ViewGroup) d.findViewById(android.R.id.custom);
		// Descends through single-child wrappers to the group that holds the widgets side by side.
		while (g.getChildCount() == 1 && g.getChildAt(0) instanceof ViewGroup)
			g = (ViewGroup) g.getChildAt(0);
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getClass() == type && n-- == 0)
				return g.getChildAt(i);
		return null;
	}

	@Test
	public void findWrapsReplaceAndReplaceAll() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		main.editor.setText("int a; int ab; Int a;");
		main.setCaretPosition(8);
		main.showFindDialog();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText find = (EditText) child(d, EditText.class, 0), replace = (EditText) child(d, EditText.class, 1);
		CheckBox matchCase = (CheckBox) child(d, CheckBox.class, 0), wholeWord = (CheckBox) child(d, CheckBox.class, 1),
				showReplace = (CheckBox) child(d, CheckBox.class, 2), closeAfter = (CheckBox) child(d, CheckBox.class, 3);
		// Button 0 finds and button 2 replaces all.
		Button findButton = (Button) child(d, Button.class, 0), replaceAll = (Button) child(d, Button.class, 2);
		assertEquals(View.GONE, replace.getVisibility());
		closeAfter.setChecked(false);
		matchCase.setChecked(true);
		wholeWord.setChecked(true);
		find.setText("a");
		// In "int a; int ab; Int a;" the caret is at 8. The 'a' at 11 is inside "ab" and fails the
		// whole-word rule, so the find selects 19. The next find wraps round to 4.
		findButton.performClick();
		assertEquals(19, main.editor.getSelectionStart());
		findButton.performClick();
		assertEquals(4, main.editor.getSelectionStart());
		find.setText("nothere");
		findButton.performClick();
		assertEquals("找不到 \"nothere\"", ShadowToast.getTextOfLatestToast());

		showReplace.setChecked(true);
		assertEquals(View.VISIBLE, replace.getVisibility());
		matchCase.setChecked(false);
		find.setText(""); // nothing to replace
		replaceAll.performClick();
		assertEquals("int a; int ab; Int a;", main.getEditorText());
		find.setText("a");
		replace.setText("b");
		replaceAll.performClick();
		// Whole word is still checked, so "ab" is kept while both lone a's become b.
		assertEquals("int b; int ab; Int b;", main.getEditorText());
		closeAfter.setChecked(true);
		findButton.performClick();
		assertFalse(d.isShowing());
		// The last search text is kept statically for the next dialog.
		assertEquals("a", CCompilerMain.savedInputText);
	}

	@Test
	public void gotoLineMovesTheCaretAndStopsAtTheEnd() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		main.editor.setText("one\ntwo\nthree");
		for (String[] c : new String[][] {{"2", "4"}, {"99", "8"}, {"", "8"}})
		{
			main.showGotoDialog();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			findEdit(d).setText(c[0]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(Integer.parseInt(c[1]), main.getCaretPosition());
		}
	}

	static EditText findEdit(AlertDialog d)
	{
		return (EditText) child(d, EditText.class, 0);
	}

	static void type(CCompilerMain main, String s)
	{
		for (char c : s.toCharArray())
		{
			// Inserting and then reporting the char makes the completion react as if the key had
			// been typed.
			main.insertText("" + c, main.getCaretPosition());
			main.handleTypedChar(c);
		}
		// 400 ms lets delayed popup work run. The loop then waits up to 100 rounds while the
		// completer is busy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		for (int i = 0; i < 100 && main.busy; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
	}

	@Test
	public void builtInCompletionNarrowsAndInsertsByKind() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		main.editor.setText("");
		type(main, "s");
		ListView list = (ListView) main.findViewById(R.id.autocomp_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		int wide = list.getAdapter().getCount();
		type(main, "np");
		assertTrue(list.getAdapter().getCount() < wide);
		assertEquals("snprintf", ((CompletionItem) list.getAdapter().getItem(0)).name);
		list.performItemClick(null, 0, 0);
		assertEquals("snprintf();", main.getEditorText());
		// Offset 9 follows "snprintf(", so the caret lands between the parentheses.
		assertEquals(9, main.getCaretPosition());
		assertEquals(View.GONE, list.getVisibility());

		// With the preference off and the editor refreshed, typing shows no list.
		main.prefs.edit().putBoolean("autocomplete", false).commit();
		main.refreshAll();
		type(main, "\nfpu");
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void pluginCompletionOffersTheCompilersNamesAndInsertsByKind() throws Exception
	{
		CCompilerMain main = TerminalTest.started();
		DialogUtils.runInstallTask(main, main.handler, 0, false, false, false, false, false);
		ShadowLooper.idleMainLooper();
		// Mode 3 is the plugin compiler the completion asks.
		assertEquals(3, CCompilerMain.compilerMode);
		String head = "#include <stdio.h>\nnamespace nsp { int q; }\ntemplate<class T> struct tpl { T v; };\ntypedef int myint;\nint main()\n{\n";
		main.openFile(FilesTabsTest.write(new File(main.getFilesDir(), "a.cpp"), head).getPath());
		main.setCaretPosition(head.length());
		ListView list = (ListView) main.findViewById(R.id.autocomp_list);
		// each inserted name is ended with ';' so that the next line starts a statement
		for (String[] c : new String[][] {{"perr", "perror();"}, {"\nns", "nsp::"}, {"\ntp", "tpl<>"}, {"\nmyi", "myint "}})
		{
			type(main, c[0]);
			assertEquals(View.VISIBLE, list.getVisibility());
			list.performItemClick(null, 0, 0);
			// The message shows the whole text when the check fails.
			assertTrue(main.getEditorText(), main.getEditorText().endsWith(c[1]));
			main.insertText(";", main.editor.length());
			main.setCaretPosition(main.editor.length());
		}
	}

	@Test
	public void formatCodeIndentsTheTextOrShowsIndentsError() throws Exception
	{
		CCompilerMain main = TerminalTest.started();
		String bad = "int main(){\nif(1){\nreturn 0;}\n}";
		main.editor.setText(bad);
		main.showTertiaryActions();
		// Item 2 of the secondary actions formats the code.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("int main()\n{\n\tif (1)\n\t{\n\t\treturn 0;\n\t}\n}", main.getEditorText());

		main.editor.setText(bad);
		// An option indent rejects leaves the text unchanged and opens an error dialog quoting the
		// option.
		main.prefs.edit().putString("indent_args", "-zzz").commit();
		main.formatCode();
		assertEquals(bad, main.getEditorText());
		assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.err_message_tv)).getText().toString().contains("-zzz"));
	}

	@Test
	public void settingsChangeTheEditorsLook() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		assertFalse(main.editor.getColorScheme().c());
		main.prefs.edit().putString("textwarrior_mode", "1").putString("font_size", "20").commit();
		main.refreshAll();
		// Mode "1" selects scheme class a.d.
		assertTrue(main.editor.getColorScheme() instanceof com.myopicmobile.textwarrior.a.d);
		main.prefs.edit().putString("textwarrior_mode", "5").commit();
		main.refreshAll();
		int hour = java.time.LocalTime.now().getHour();
		// With mode 5, the test expects c() to be true when the local hour is 20 or later or
		// earlier than 8, and the scheme to be an a.h or an a.i.
		assertEquals(hour >= 20 || hour < 8, main.editor.getColorScheme().c());
		assertTrue(main.editor.getColorScheme() instanceof com.myopicmobile.textwarrior.a.h
				|| main.editor.getColorScheme() instanceof com.myopicmobile.textwarrior.a.i);
	}
}
