/*
 * Robolectric tests of the editor's file handling. They cover saving and opening through the
 * FileDialog activity, the dialog's own listing and folder creation, per-tab text and caret,
 * closing tabs and the app with save prompts, state kept across recreation, deletion, reload, the
 * recent lists and the selection action menu. The static helpers drive a FileDialog the way the
 * main screen does. fileDialog builds it from the intent main last started for a result and keeps
 * that intent in started. returnResult then hands the dialog's result back under that same intent,
 * so the two must be called in that order for each dialog.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/**
 * Runs each test on Robolectric's simulated Android, so activities, dialogs and the main looper
 * are all driven from the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabsTest
{
	/**
	 * Gives each test a fresh folder, deleted afterwards; every file the editor saves, opens or
	 * deletes here lives in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaces whatever f held with text and returns f, so one call both creates and names a file;
	 * GitTest and QtLoaderTest reuse it.
	 */
	static File write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/** Runs the FileDialog that main started, lets the user act on it, and hands its result back. */
	static Intent started;

	/**
	 * Consumes the next activity main started for a result and keeps its intent in started for
	 * returnResult. It then builds and fully sets up a FileDialog from a copy of that intent; with
	 * nothing started the shadow gives null and this throws.
	 */
	static FileDialog fileDialog(CCompilerMain main)
	{
		Intent intent = started = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FileDialog.class, new Intent(intent)).setup().get();
	}

	/**
	 * Delivers the dialog's result code and data to main as the answer to started. It then drains
	 * the main looper so main's handling, such as writing the file or opening a tab, is done
	 * before the test asserts.
	 */
	static void returnResult(CCompilerMain main, FileDialog dialog)
	{
		shadowOf(main).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the index of the first row whose item map holds name under "key", or -1 when none
	 * does; items must be maps or the cast throws. In a folder listing "../" is row 0.
	 */
	static int row(FileDialog d, String name)
	{
		ListView list = d.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((java.util.Map) list.getAdapter().getItem(i)).get("key")))
				return i;
		return -1;
	}

	/**
	 * Fails with the name as message when no row matches; otherwise it clicks the row as a user
	 * would, with a throwaway TextView as the view and the index as both position and id.
	 */
	static void tap(FileDialog d, String name)
	{
		int i = row(d, name);
		assertTrue(name, i >= 0);
		d.onListItemClick(d.getListView(), new TextView(d), i, i);
	}

	/**
	 * Presses the given button of the most recently created dialog, which must be an AlertDialog
	 * holding that button. It then drains the main looper so the click's handlers finish.
	 */
	static void clickDialog(int which)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the title inside tab i's indicator; a trailing " *" marks a tab with changes not yet
	 * on disk.
	 */
	static String tabTitle(CCompilerMain main, int i)
	{
		return ((TextView) main.tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void saveAsThenOpenThroughTheFileDialog() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		// Makes the file dialogs start in the temp folder, where the saved a.c is then looked for.
		main.currentDir = tmp.getRoot().getPath() + "/";
		main.editor.setText("int main(){}\n");
		// A fresh start has one untitled tab, and typing alone marks it unsaved.
		assertEquals("新文件 *", tabTitle(main, 0));
		// Saving an untitled tab asks for a name through a FileDialog instead of writing anything.
		main.SaveFile(null);
		FileDialog save = fileDialog(main);
		save.fileNameEdit.setText("a.c");
		// The create button confirms the typed name, but the file is written only once the result
		// reaches main.
		save.findViewById(R.id.fdButtonCreate).performClick();
		returnResult(main, save);
		File a = new File(tmp.getRoot(), "a.c");
		// The test expects readFileText to drop the final line break: "int main(){}\n" reads back
		// as "int main(){}".
		assertEquals("int main(){}\n", DialogUtils.readFileText(a) + "\n");
		assertEquals("a.c", tabTitle(main, 0));

		File b = write(new File(tmp.getRoot(), "b.c"), "two");
		main.OpenFile(null);
		FileDialog open = fileDialog(main);
		// Opening uses selection mode 1, while saving uses mode 0, as the Ctrl+S and long-press
		// checks show.
		assertEquals(1, open.getIntent().getIntExtra("SELECTION_MODE", 0));
		tap(open, "b.c");
		open.selectButton.performClick();
		returnResult(main, open);
		// The opened b.c gets a second tab instead of replacing a.c's.
		assertEquals(2, main.tabManager.tabCount);
		assertEquals(b.getPath(), main.currentFilePath);
		assertEquals("two", main.getEditorText());
		// The file just opened goes to the front of the recent files.
		assertEquals(b.getPath(), main.recentFiles.get(0));

		// Opening a file that is open already selects its tab.
		main.openFile(a.getPath());
		assertEquals(2, main.tabManager.tabCount);
		assertEquals(0, main.tabManager.currentIndex);
	}

	@Test
	public void fileDialogListsCreatesFoldersAndFallsBackOnSystemFolders() throws Exception
	{
		write(new File(tmp.getRoot(), "x.cpp"), "");
		// Mode 0 with an explicit start folder, built on its own without main.
		Intent intent = new Intent().putExtra("SELECTION_MODE", 0).putExtra("START_PATH", tmp.getRoot().getPath());
		FileDialog d = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
		// The parent entry is row 0 and the create-folder entry comes after it.
		assertEquals(0, row(d, "../"));
		assertTrue(row(d, "新建文件夹...") > 0);
		tap(d, "新建文件夹...");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.create_view_text)).setText("proj");
		// Confirming creates the folder on disk and moves the dialog into it.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(tmp.getRoot(), "proj").isDirectory());
		assertEquals(tmp.getRoot().getPath() + "/proj", d.currentPath);
		tap(d, "../");
		assertEquals(tmp.getRoot().getPath(), d.currentPath);
		// In mode 0 tapping a file copies its name into the name field instead of returning at
		// once.
		tap(d, "x.cpp");
		assertEquals("x.cpp", d.fileNameEdit.getText().toString());

		// A system folder that can't be listed shows the children the dialog knows of.
		d.navigateTo("/data/data/com.welveria.droida");
		// The row count is checked only where that folder is absent, as on the test host.
		if (!new File("/data/data/com.welveria.droida").exists())
			assertEquals(1 + 1 + 1 + 1, d.getListView().getAdapter().getCount());
	}

	@Test
	public void tabsKeepTheirStateAndCloseAskingToSave() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		File a = write(tmp.newFile("a.c"), "aaaa\nline2");
		File b = write(tmp.newFile("b.c"), "bbbb");
		main.openFile(a.getPath());
		// Caret 6 sits just after "aaaa\nl", inside line2; the tab must restore it when it is
		// selected again.
		main.setCaretPosition(6);
		main.openFile(b.getPath());
		// Appending straight to the editor's text marks tab 1 unsaved without any save call.
		main.editor.getText().append("!");
		assertEquals("b.c *", tabTitle(main, 1));
		// Switching tabs swaps in each tab's own text and caret.
		main.tabHost.setCurrentTab(0);
		assertEquals("aaaa\nline2", main.getEditorText());
		assertEquals(6, main.getCaretPosition());
		main.tabHost.setCurrentTab(1);
		assertEquals("bbbb!", main.getEditorText());

		// A long press closes the tab, asking to save the modified file first.
		main.tabHost.getTabWidget().getChildTabViewAt(1).performLongClick();
		// The positive answer saves before closing, so b.c on disk gets the edit.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("bbbb!", DialogUtils.readFileText(b));
		assertEquals(1, main.tabManager.tabCount);
		// With b.c closed, the remaining a.c tab becomes current.
		assertEquals(a.getPath(), main.currentFilePath);

		// Saving in place drops the unsaved mark.
		main.editor.getText().append("!");
		// A tab that has a path is saved in place by the save button, with no file dialog.
		main.findViewById(R.id.btn_save).performClick();
		assertEquals("a.c", tabTitle(main, 0));
	}

	@Test
	public void openTabsComeBackAfterRecreate() throws Exception
	{
		// Built with a controller rather than Start.launch so that this very activity can be
		// recreated.
		ActivityController<CCompilerMain> c = Robolectric.buildActivity(CCompilerMain.class).setup();
		File a = write(tmp.newFile("a.c"), "saved");
		c.get().openFile(a.getPath());
		c.get().editor.getText().append(" edit");
		// A second, untitled tab, so two tabs must come back.
		c.get().NewFile(null);
		// Destroys and rebuilds the activity with its saved state; c.get() then returns the new
		// instance.
		c.recreate();
		CCompilerMain main = c.get();
		assertEquals(2, main.tabManager.tabCount);
		main.tabHost.setCurrentTab(0);
		assertEquals("saved edit", main.getEditorText());
		// Both the unsaved text and the unsaved mark survive, though the edit never reached disk.
		assertEquals("a.c *", tabTitle(main, 0));
	}

	@Test
	public void backAsksToExitThenClosesEveryTabAskingForModifiedOnes() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		File a = write(tmp.newFile("a.c"), "x");
		main.openFile(a.getPath());
		main.editor.getText().append("y");
		main.NewFile(null);
		// Back first asks whether to exit; the positive answer starts closing the tabs.
		main.onBackPressed();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The modified a.c now asks about saving, so the activity is not finishing yet.
		assertFalse(main.isFinishing());
		// The neutral answer closes without saving, so the app finishes and a.c keeps its disk
		// text "x".
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
		assertEquals("x", DialogUtils.readFileText(a));
	}

	@Test
	public void deleteRecentProjectsReloadAndInfo() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		File a = write(tmp.newFile("a.c"), "x");
		main.openFile(a.getPath());
		write(a, "changed on disk");
		// Menu action 13 reloads the current file from disk after confirmation, replacing the
		// editor text.
		main.runMenuAction(13);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("changed on disk", main.getEditorText());

		// Saving the project puts the current file's folder first in the recent projects.
		main.saveProject();
		assertEquals(tmp.getRoot().getPath(), main.recentProjects.get(0));
		main.showRecentProjects();
		// Picking a recent project opens a file dialog at that folder; a trailing slash is
		// stripped before comparing.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(tmp.getRoot().getPath(), shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("START_PATH").replaceAll("/$", ""));

		// Delete asks first: the file stays until the positive answer, after which the tab has no
		// path.
		main.DelFile(null);
		assertTrue(a.exists());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertNull(main.currentFilePath);

		// A long press on open lists the recent files, and the test expects the list to be empty
		// once the only file has been deleted.
		main.findViewById(R.id.btn_open).performLongClick();
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// A long press on save asks for a new name in mode 0, even though the tab has no file.
		main.findViewById(R.id.btn_save).performLongClick();
		assertEquals(0, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("SELECTION_MODE", -1));

		((ListView) main.findViewById(R.id.sidemenu_list)).performItemClick(null, 7, 7);
		// The side-menu row clicked above is the last of its eight rows, and it shows a message
		// that starts with the app's name.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("C Compiler"));
	}

	@Test
	public void selectionActionsEditThroughClipboardAndUndo() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		main.editor.setText("hello world");
		ActionModeCallback cb = new ActionModeCallback(main);
		Menu menu = new RoboMenu(main);
		// With "hello" (0 to 5) selected, item 1 cuts it to the clipboard.
		main.editor.setSelection(0, 5);
		// onCreateActionMode fills the RoboMenu with the items that are then looked up by id.
		cb.onCreateActionMode(null, menu);
		cb.onActionItemClicked(null, menu.findItem(1));
		assertEquals(" world", main.getEditorText());
		assertEquals("hello", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// The caret at 6 is the end of " world"; item 3 pastes the clipboard there.
		main.editor.setSelection(6);
		cb.onCreateActionMode(null, menu);
		cb.onActionItemClicked(null, menu.findItem(3));
		assertEquals(" worldhello", main.getEditorText());
		cb.onCreateActionMode(null, menu);
		// Item 4 undoes the paste and item 5 redoes it.
		cb.onActionItemClicked(null, menu.findItem(4));
		assertEquals(" world", main.getEditorText());
		cb.onCreateActionMode(null, menu);
		cb.onActionItemClicked(null, menu.findItem(5));
		assertEquals(" worldhello", main.getEditorText());
		// Item 0 selects all 11 characters of " worldhello".
		cb.onActionItemClicked(null, menu.findItem(0));
		assertEquals(11, main.editor.getSelectionEnd() - main.editor.getSelectionStart());

		// Ctrl+S saves through the key listener: no file yet, so it asks for a name.
		main.onKeyEvent(KeyEvent.KEYCODE_S, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON));
		assertEquals(0, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("SELECTION_MODE", -1));
	}
}
