/*
 * Runs the main screen of a C/C++ editor and build tool. It keeps tabs of source files, opens and
 * saves them through a file dialog, builds the current file or its folder's project as a shell
 * script in a TermSession, and then runs, debugs or exports the result. Fields such as
 * currentFilePath, savedContent and breakpoints hold the current tab's data, and TabManager copies
 * them into each tab's TabState. Actions that need a saved file go through saveThen: pendingAction
 * is set, the save happens (possibly after a file-dialog round trip in onActivityResult), and
 * runPendingAction runs it once. An optional WebView editor swaps text and caret with its page
 * through the HTMLOUT bridge, waiting under per-request locks for the page's answer.
 */
package com.welveria.droida;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

import jackpal.androidterm.Term;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/**
 * The main screen: a drawer, the tab bar, the editor, the completion list and a row of buttons.
 * Every tab's data lives in its TabState; the fields here hold the current tab's.
 */
public class CCompilerMain extends Activity
{
	/**
	 * Read from pref app_theme before DialogUtils.applyTheme in onCreate and read again by
	 * refreshAll; being static, it is reachable without an instance.
	 */
	public static int themeIndex = 0;
	/** "1" built-in compiler, "3" GCC plugin. */
	public static int compilerMode = 1;
	public static int tabTagCounter = 0;
	/**
	 * The last text searched for: findText stores it and showFindDialog prefills the field with
	 * it, so it outlives each dialog.
	 */
	public static String savedInputText = "";

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell an open from a
	 * save-as.
	 */
	static final int REQUEST_OPEN = 1;
	static final int REQUEST_SAVE = 2;

	/**
	 * Created in onCreate on the main thread, so everything posted to it runs on the main looper.
	 */
	Handler handler;
	FreeScrollingTextField editor;
	WebView webEditor;
	ListView completionView;
	TabHost tabHost;
	TabManager tabManager;
	GestureDetector gestureDetector;
	DrawerToggleListener drawerToggle;
	/**
	 * Drawables in the order of the icons array in onCreate, read by SideItemAdapter.
	 */
	ArrayList sideItemIcons;
	/**
	 * Kept so endActionMode can finish the selection mode that onActionModeStarted reported.
	 */
	ActionMode actionMode;
	SharedPreferences prefs;

	/**
	 * null while the tab holds a new, never-saved file; saving then goes through saveFileAs, and
	 * building does nothing.
	 */
	String currentFilePath = null;
	/**
	 * writeFile, openFile and loadProject set it with a trailing slash; it is the file dialog's
	 * starting folder.
	 */
	String currentDir;
	/** The text as last loaded or saved: the dirty check. */
	String savedContent = "";
	/** The file lies in a git work tree. */
	boolean flagSet = false;
	/**
	 * Integer line numbers, toggled by setSelectedIndex; getBreakpoints and setBreakpoints copy
	 * the list, so callers never share it.
	 */
	ArrayList breakpoints = new ArrayList();
	/**
	 * Both lists are most-recent-first, hold at most 10 entries, and are stored newline-joined in
	 * prefs by writeList.
	 */
	ArrayList recentFiles = new ArrayList();
	ArrayList recentProjects = new ArrayList();
	/**
	 * Runs once after a successful save; a failed or cancelled save clears it, so the waiting
	 * action is dropped.
	 */
	Runnable pendingAction;

	/**
	 * From pref textwarrior_mode: picks the colour scheme in refreshAll, and mode 5 picks the
	 * alternate day/night runnable.
	 */
	int themeMode;
	boolean rootMode;
	/**
	 * From pref nativeexec; handed to ProcessRunner by formatCode.
	 */
	boolean processTag = true;
	boolean webMode = false;
	boolean autoComplete = true;
	/**
	 * Replaced on each refreshAll; any posted copy of the old one is removed first so two never
	 * run side by side.
	 */
	Runnable dayNightTheme;
	/**
	 * Made once and reused, so removeCallbacks in handleTypedChar can cancel the lookup still
	 * waiting.
	 */
	Runnable scheduledTask;

	TermSession terminal;
	/**
	 * Set by startTerminal; LogAndRun writes lastOutput there once a build ends.
	 */
	String buildLogPath;
	/**
	 * The compiler's output file: temp for terminal mode 0, libtemp.so for the other run modes.
	 */
	String binaryPath;
	String compileCommand = "";
	String sourceFiles = "";
	String lastOutput = "";
	String lastError = "";
	/**
	 * Reset to false when a build starts; CopyBinaryRunnable reads it and turns it false when
	 * copying fails.
	 */
	boolean success;
	/**
	 * A run mode as detectSourceRunMode numbers them, plus 5 for a configure project; runProgram
	 * and buildReport branch on it.
	 */
	int buildMode;
	int exportFormat = 0;
	String runArgs = "";
	/**
	 * Honoured by one runBuild only: runBuild clears it every time, and runArgs is emptied unless
	 * it was set for a run.
	 */
	boolean useRunArgs = false;
	boolean runAfterBuild;

	String pidFilePath;
	/**
	 * Maps each open tab's file path to its breakpoints for the debugger; filled by
	 * DebugRunRunnable.
	 */
	HashMap processMap = new HashMap();
	String processKey;
	ArrayList processValue;

	/**
	 * Decreased once per replacement by replaceText.
	 */
	int remainingReplacements;
	/**
	 * False until the first runScheduledTask, which posts ResetCallbackRunnable; later calls
	 * filter and show the list at once.
	 */
	boolean busy = false;

	Runnable pageLoadAction;
	/**
	 * 0 until the page has loaded; askPage is only used while it is non-zero, and cleanupId
	 * compares load numbers against it.
	 */
	int pageLoadCount = 0;
	/**
	 * True from showWebText until onWorkDone, while the page has not yet taken the text handed to
	 * it; readWebText does not ask the page meanwhile.
	 */
	boolean waitingForJs = false;
	/**
	 * One lock per kind of page answer, so a caret answer cannot wake a thread that waits for
	 * text.
	 */
	final Object jsLock = new Object();
	final Object caretLock = new Object();
	final Object htmlLock = new Object();
	final Object setCaretLock = new Object();
	// The page's showHTML_finish answers both a read of its text and a hand-over of the text (waitingForJs).
	final Object showHtmlLock = jsLock;
	/**
	 * Set by askPage before it runs the script; a flag found cleared after the wait counts as the
	 * page's answer.
	 */
	boolean caretPending, htmlPending, setCaretPending, showHtmlPending;
	/**
	 * The caret offset the page last reported; readWebCaret returns it after a answered request.
	 */
	int caretPosition;
	/**
	 * The text last handed to or read from the page; readWebText returns it when the page gives no
	 * answer.
	 */
	String editorHtml = "";
	/**
	 * The text the page sent back through showHTML; readWebText copies it into editorHtml once the
	 * request is answered.
	 */
	String shownHtml = "";
	/**
	 * A state bundle that restoreState received before tabManager existed; onCreate applies it
	 * after setup.
	 */
	Bundle pendingState;
	/**
	 * True only while setEditorContent sets the widget's text, so EditorWatcher does not count a
	 * load as an edit.
	 */
	boolean loading = false;

	public static String textOf(EditText field)
	{
		return field.getText().toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be applied before super.onCreate and setContentView, because views take
		// their theme when they are created.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		themeIndex = Integer.parseInt(prefs.getString("app_theme", "0"));
		DialogUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.main);
		currentDir = DialogUtils.getExternalStoragePath();
		editor = (FreeScrollingTextField) findViewById(R.id.editor);
		webEditor = (WebView) findViewById(R.id.webeditor);
		completionView = (ListView) findViewById(R.id.autocomp_list);
		tabHost = (TabHost) findViewById(R.id.main_tabhost);
		tabHost.setup();
		tabManager = new TabManager(this, tabHost);
		// One tab is added and selected before anything else reads the current tab's TabState.
		tabManager.addTab();
		tabManager.selectTab(0);

		sideItemIcons = new ArrayList();
		int[] icons = {R.drawable.ic_menu_new, R.drawable.ic_menu_open, R.drawable.ic_menu_recent, R.drawable.ic_menu_save,
				R.drawable.ic_menu_saveas, R.drawable.ic_menu_delete, R.drawable.ic_menu_more, R.drawable.ic_menu_info};
		for (int icon : icons)
			sideItemIcons.add(getResources().getDrawable(icon));
		ListView side = (ListView) findViewById(R.id.sidemenu_list);
		side.setAdapter(new SideItemAdapter(this, this, new ArrayList(Arrays.asList(getResources().getStringArray(R.array.side_items)))));
		side.setOnItemClickListener(new DrawerMenuItemListener(this));
		drawerToggle = new DrawerToggleListener(this, this, (android.support.v4.widget.DrawerLayout) findViewById(R.id.sidemenu_drawlay),
				R.drawable.ic_menu_more, R.string.btn_menu, R.string.btn_menu);
		((android.support.v4.widget.DrawerLayout) findViewById(R.id.sidemenu_drawlay)).setDrawerListener(drawerToggle);
		// The action bar can be absent under some themes, so it is checked before enabling the
		// home button.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		// Synced after the drawer listener is installed so the home icon matches the drawer's
		// state.
		drawerToggle.syncState();

		findViewById(R.id.btn_new).setOnLongClickListener(new LongClickDeleteListener(this));
		findViewById(R.id.btn_open).setOnLongClickListener(new LongClickOpenListener(this));
		findViewById(R.id.btn_save).setOnLongClickListener(new LongClickMenuListener(this));
		findViewById(R.id.btn_run).setOnLongClickListener(new LongClickSecondaryListener(this));
		findViewById(R.id.btn_menu).setOnLongClickListener(new LongClickTertiaryListener(this));

		gestureDetector = new GestureDetector(this, new FlingGestureListener(this));
		editor.setOnTouchListener(new DrawerTouchListener(this));
		editor.setOnKeyListener(new EditorKeyListener(this));
		editor.setCustomSelectionActionModeCallback(new ActionModeCallback(this));
		editor.addTextChangedListener(new EditorWatcher());
		webEditor.setOnKeyListener(new KeyDownListener(this));
		// The page's scripts call back through the object named HTMLOUT, which readWebText and the
		// caret methods depend on.
		webEditor.getSettings().setJavaScriptEnabled(true);
		webEditor.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
		webEditor.setWebViewClient(new PageLoadWebViewClient(this));

		CompletionList.initAdapter(this);
		completionView.setAdapter(CompletionList.adapter);
		completionView.setOnItemClickListener(new CompletionItemClickListener(this));

		// Recent lists come back before refreshAll and before any open can add to them.
		readList("recent_files", recentFiles);
		readList("recent_projects", recentProjects);
		DialogUtils.loadNativeLibs(this, false);
		DialogUtils.checkPrefsVersion(this);
		org.eclipse.jgit.transport.SshSessionFactory.setInstance(new NoHostKeyCheckSessionFactory());
		// Applies every preference, including the editor mode, before a saved tab state is
		// restored into the editors.
		refreshAll();
		if (pendingState != null)
			restoreState(pendingState);
		pendingState = null;
		// Posted, so StartupRunnable runs after onCreate returns and the first layout is done.
		handler.post(new StartupRunnable(this));
	}

	/** First-run work: unpacks the built-in tools, then offers the GCC plugin if it is missing. */
	public void initialize()
	{
		new ToolchainInstaller(this, handler, -1, false, false, false, false, false).execute();
		DialogUtils.scheduleUpdateCheck(this, handler);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Both are posted rather than run, so they happen after onResume returns.
		handler.post(new UpdateRunnable(this));
		handler.post(new DeferredInitRunnable(this, handler));
	}

	@Override
	public void onActionModeStarted(ActionMode mode)
	{
		super.onActionModeStarted(mode);
		actionMode = mode;
	}

	public void endActionMode()
	{
		if (actionMode != null)
			actionMode.finish();
		actionMode = null;
	}

	public void postTask(Runnable task)
	{
		handler.post(task);
	}

	// ---- preferences ----

	/** Applies the preferences again (on start and on return from the settings). */
	public void refreshAll()
	{
		// Every setting is read again, so returning from the settings screen takes effect without
		// a restart.
		themeIndex = Integer.parseInt(prefs.getString("app_theme", "0"));
		compilerMode = Integer.parseInt(prefs.getString("compiler_mode", "1"));
		themeMode = Integer.parseInt(prefs.getString("textwarrior_mode", "0"));
		rootMode = prefs.getBoolean("rootshell", false);
		processTag = prefs.getBoolean("nativeexec", true);
		autoComplete = prefs.getBoolean("autocomplete", true);
		// Only syntaxhlmode "1" selects the WebView editor; the default "2" and any other value
		// keep the widget.
		boolean web = "1".equals(prefs.getString("syntaxhlmode", "2"));
		// Switched only on a change, because switchEditorMode copies text and caret across and
		// reloads the page.
		if (web != webMode)
			switchEditorMode(web);
		editor.setTextSize(Integer.parseInt(prefs.getString("font_size", "16")));
		editor.setTypeface(Typeface.create(prefs.getString("font_name", "monospace"), Typeface.NORMAL));
		// A tab length of 0 is passed when tab_spaces is off; with it on, tab_length is used, 4 by
		// default.
		editor.setTabLength(prefs.getBoolean("tab_spaces", false) ? Integer.parseInt(prefs.getString("tab_length", "4")) : 0);
		editor.setAutoIndent(prefs.getBoolean("autoindent", true));
		editor.setShowLineNumbers(prefs.getBoolean("linenumbers", true));
		switch (themeMode)
		{
		case 1:
			editor.setColorScheme(new com.myopicmobile.textwarrior.a.d());
			break;
		// Modes 3 and 5 share one colour scheme; mode 5 differs only in the day/night runnable
		// chosen below.
		case 3:
		case 5:
			editor.setColorScheme(new com.myopicmobile.textwarrior.a.i());
			break;
		case 4:
			editor.setColorScheme(new com.myopicmobile.textwarrior.a.h());
			break;
		default:
			editor.setColorScheme(new com.myopicmobile.textwarrior.a.e());
		}
		editor.n();
		if (dayNightTheme != null)
			handler.removeCallbacks(dayNightTheme);
		// The previous runnable's posted copy was removed above; the new one runs at once for the
		// current time.
		dayNightTheme = themeMode == 5 ? new DayNightThemeRunnableAlt(this) : new DayNightThemeRunnable(this);
		dayNightTheme.run();
		ViewGroup layout = (ViewGroup) findViewById(R.id.main_layout);
		View buttons = findViewById(R.id.buttons_row);
		String btnloc = prefs.getString("btnloc", "0");
		// The button row is taken out and added again: btnloc "1" puts it at index 1, any other
		// value at the end.
		layout.removeView(buttons);
		layout.addView(buttons, "1".equals(btnloc) ? 1 : layout.getChildCount());
		// With btnloc "2" the row is hidden and onCreateOptionsMenu adds New, Open, Save and Run
		// as menu items instead.
		buttons.setVisibility("2".equals(btnloc) ? View.GONE : View.VISIBLE);
		// Makes onCreateOptionsMenu run again, so the menu items follow the new btnloc.
		invalidateOptionsMenu();
		updateTabBar(false);
	}

	/** Shows the tab bar as pref tabsconf says: 0 hidden, 1 tabs share the width, 2 tabs fit their titles. */
	public void updateTabBar(boolean rebuilt)
	{
		// The tab host's id records the mode: NO_ID for "2", main_tabhost otherwise. A change of
		// id rebuilds the tabs once, unless the caller says it has just rebuilt them.
		String conf = prefs.getString("tabsconf", "1");
		tabHost.setVisibility("0".equals(conf) ? View.GONE : View.VISIBLE);
		int id = "2".equals(conf) ? View.NO_ID : R.id.main_tabhost;
		if (tabHost.getId() != id)
		{
			tabHost.setId(id);
			if (!rebuilt)
				tabManager.rebuildTabs();
		}
	}

	/**
	 * An empty pref splits into one empty string, which is skipped, so the list ends up empty.
	 */
	void readList(String key, ArrayList list)
	{
		list.clear();
		String s = prefs.getString(key, "");
		for (String item : s.split("\n"))
			if (item.length() != 0)
				list.add(item);
	}

	/**
	 * Each item gets a trailing newline; commit writes synchronously before returning.
	 */
	void writeList(String key, ArrayList list)
	{
		StringBuilder s = new StringBuilder();
		for (Object item : list)
			s.append(item).append('\n');
		prefs.edit().putString(key, s.toString()).commit();
	}

	/**
	 * Moves the item to the front without duplicates and trims to 10. Example: [a, b, c] plus b
	 * gives [b, a, c]; an 11th new item drops the last one.
	 */
	void addRecent(String key, ArrayList list, String item)
	{
		list.remove(item);
		list.add(0, item);
		while (list.size() > 10)
			list.remove(list.size() - 1);
		writeList(key, list);
	}

	// ---- files ----

	public void NewFile(View v)
	{
		tabManager.closeCurrentTab();
	}

	/**
	 * The chosen path comes back as the result intent's action, which onActivityResult reads.
	 */
	public void OpenFile(View v)
	{
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra("SELECTION_MODE", 1);
		intent.putExtra("START_PATH", currentDir);
		startActivityForResult(intent, REQUEST_OPEN);
	}

	public void saveFileAs()
	{
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra("SELECTION_MODE", 0);
		intent.putExtra("START_PATH", currentDir);
		intent.putExtra("DEFAULT_NAME", currentFilePath == null ? "" : new File(currentFilePath).getName());
		startActivityForResult(intent, REQUEST_SAVE);
	}

	/**
	 * On a failed write the waiting action is dropped, so a build never runs against a file that
	 * failed to save.
	 */
	public void SaveFile(View v)
	{
		if (currentFilePath == null)
		{
			saveFileAs();
			return;
		}
		if (writeFile(currentFilePath))
			DialogUtils.showShortToast(this, "已保存");
		else
			pendingAction = null;
	}

	/**
	 * The text is read once, so what is written and what savedContent holds are the same. Path,
	 * folder and recents change only after the write succeeds.
	 */
	boolean writeFile(String path)
	{
		try
		{
			String text = getEditorText();
			FileWriter fw = new FileWriter(path);
			fw.write(text);
			fw.close();
			currentFilePath = path;
			currentDir = new File(path).getParent() + "/";
			savedContent = text;
			addRecent("recent_files", recentFiles, path);
			tabManager.refreshIfChanged();
			return true;
		}
		catch (IOException e)
		{
			DialogUtils.showErrorMessage(this, "保存失败: " + e.getMessage());
			return false;
		}
	}

	public void DelFile(View v)
	{
		if (currentFilePath == null)
			return;
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("删除 " + new File(currentFilePath).getName() + "?");
		b.setPositiveButton(R.string.yes, new ConfirmClickListener(this, new DeleteFileRunnable()));
		b.setNegativeButton(R.string.no, new DismissDialogListener(this));
		b.show();
	}

	/**
	 * Deletes the file on disk, drops it from the recents, then closes its tab.
	 */
	class DeleteFileRunnable implements Runnable
	{
		public void run()
		{
			new File(currentFilePath).delete();
			recentFiles.remove(currentFilePath);
			writeList("recent_files", recentFiles);
			tabManager.removeTab(tabManager.currentIndex, tabManager.currentIndex);
		}
	}

	public void openRecentFiles()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("最近的文件");
		// The array is built from recentFiles in order, so which is an index into that list.
		b.setItems((String[]) recentFiles.toArray(new String[0]), new RecentFileClickListener());
		b.show();
	}

	class RecentFileClickListener implements android.content.DialogInterface.OnClickListener
	{
		public void onClick(android.content.DialogInterface dialog, int which)
		{
			openFile((String) recentFiles.get(which));
		}
	}

	/** Opens the file in its tab when it is open already, else in the blank current tab or a new one. */
	public void openFile(String path)
	{
		// A file that is gone is dropped from the recents as well, so it stops being offered.
		File f = new File(path);
		if (!f.isFile())
		{
			DialogUtils.showShortToast(this, "无法打开 " + path);
			recentFiles.remove(path);
			writeList("recent_files", recentFiles);
			return;
		}
		// An already open file just gets its tab selected, so one file never has two tabs.
		for (int i = 0; i < tabManager.tabCount; i++)
			if (path.equals(((TabItem) tabManager.tabs.get(i)).state.filePath))
			{
				tabManager.selectTab(i);
				return;
			}
		tabManager.closeCurrentTab();
		String text = DialogUtils.readFileText(f);
		currentFilePath = path;
		currentDir = f.getParent() + "/";
		savedContent = text;
		// A fresh list, so the previous file's breakpoints do not carry over.
		breakpoints = new ArrayList();
		setEditorContent(text);
		setCaretPosition(0);
		setScrollOffset(0);
		// A file inside a git work tree is pulled first; success and failure both dismiss the
		// dialog and reload the file from disk.
		String root = GitHelper.findGitRoot(path);
		flagSet = root != null;
		addRecent("recent_files", recentFiles, path);
		tabManager.refreshIfChanged();
		tabManager.rebuildTabs();
		if (flagSet)
		{
			ProgressDialog pd = new ProgressDialog(this);
			new GitPullRunnable(this, root, new DismissAndRunRunnable(this, pd, new DoResetRunnable()), pd,
					new DismissAndRunRunnable(this, pd, new DoResetRunnable())).run();
		}
	}

	class DoResetRunnable implements Runnable
	{
		public void run()
		{
			doReset();
		}
	}

	/** Reloads the current file from disk. */
	public void doReset()
	{
		if (currentFilePath == null)
			return;
		String text = DialogUtils.readFileText(new File(currentFilePath));
		int caret = getCaretPosition();
		savedContent = text;
		setEditorContent(text);
		setCaretPosition(Math.min(caret, text.length()));
		tabManager.refreshIfChanged();
		tabManager.rebuildTabs();
	}

	public void copyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		ApkBuilder.copyStream(in, out);
		in.close();
		out.close();
	}

	/** The current file's name without its extension. */
	public String getBaseName()
	{
		if (currentFilePath == null)
			return "";
		String name = new File(currentFilePath).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public void showRecentProjects()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("最近的项目");
		b.setItems((String[]) recentProjects.toArray(new String[0]), new ProjectSelectListener(this));
		b.setPositiveButton("保存当前项目", new RunOnClickListener(this, new SaveRunnable(this)));
		b.show();
	}

	/** Opens the file dialog in a project folder; a folder that is gone runs onMissing. */
	public void loadProject(String path, Runnable onMissing)
	{
		if (!new File(path).isDirectory())
		{
			DialogUtils.showShortToast(this, "项目不存在: " + path);
			onMissing.run();
			return;
		}
		currentDir = path.endsWith("/") ? path : path + "/";
		OpenFile(null);
	}

	public void deleteProject(String path)
	{
		recentProjects.remove(path);
		writeList("recent_projects", recentProjects);
	}

	/** Remembers the current file's folder as a project. */
	public void saveProject()
	{
		if (currentFilePath != null)
			addRecent("recent_projects", recentProjects, new File(currentFilePath).getParent());
	}

	/**
	 * A cancelled dialog or a result without a path clears pendingAction, so a save-as that was
	 * cancelled runs nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getAction() == null)
		{
			pendingAction = null;
			return;
		}
		String path = data.getAction();
		if (requestCode == REQUEST_OPEN)
			openFile(path);
		else if (requestCode == REQUEST_SAVE && writeFile(path))
		{
			tabManager.rebuildTabs();
			runPendingAction();
		}
	}

	// ---- tabs and state ----

	boolean isModified()
	{
		// Compares the whole text with savedContent; in web mode this asks the page for its text.
		return !getEditorText().equals(savedContent);
	}

	/** Asks to save a modified file, then runs the action. */
	public void confirmThen(Runnable action)
	{
		if (!isModified())
		{
			action.run();
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("保存修改?");
		b.setMessage(currentFilePath == null ? "新文件" : currentFilePath);
		b.setPositiveButton(R.string.yes, new PendingActionClickListener(this, action));
		b.setNeutralButton(R.string.no, new RunOnClickListener(this, action));
		b.setNegativeButton("取消", new DismissDialogListener(this));
		b.show();
	}

	/** Saves (asking for a name if needed), then runs pendingAction. */
	public void confirmPendingAction()
	{
		// With no path, the action waits in pendingAction until the save-as result comes back in
		// onActivityResult.
		if (currentFilePath == null)
			saveFileAs();
		else if (writeFile(currentFilePath))
			runPendingAction();
	}

	/**
	 * Cleared before it runs, so an action that calls saveThen itself can set a new pendingAction
	 * without losing it afterwards.
	 */
	void runPendingAction()
	{
		Runnable action = pendingAction;
		pendingAction = null;
		if (action != null)
			action.run();
	}

	public String getEditorText()
	{
		if (webMode)
			return readWebText();
		return editor.getText().toString();
	}

	/**
	 * The loading flag makes EditorWatcher see "" before and after, so loading text is not counted
	 * as an edit. The widget keeps the text in web mode too.
	 */
	public void setEditorContent(String text)
	{
		loading = true;
		editor.setText(text);
		loading = false;
		if (webMode)
			showWebText(text);
	}

	public int getCaretPosition()
	{
		if (webMode)
			return readWebCaret();
		return editor.getSelectionStart();
	}

	/**
	 * The widget offset is clamped: -5 gives 0, and 500 in a 300-char text gives 300. The page
	 * gets the unclamped value.
	 */
	public void setCaretPosition(int pos)
	{
		editor.setSelection(Math.max(0, Math.min(pos, editor.length())));
		if (webMode)
			setWebCaret(pos);
	}

	public int getScrollOffset()
	{
		return editor.getScrollY();
	}

	public void setScrollOffset(int offset)
	{
		editor.scrollTo(0, offset);
	}

	public ArrayList getBreakpoints()
	{
		return new ArrayList(breakpoints);
	}

	public void setBreakpoints(ArrayList list)
	{
		breakpoints = new ArrayList(list);
	}

	public void refreshEditor()
	{
		editor.n();
		finishCompletion();
	}

	/**
	 * The current tab's TabState is captured first so it holds the live editor state. Parallel
	 * arrays hold one entry per tab, index i for tab i.
	 */
	public void saveState(Bundle bundle)
	{
		if (tabManager == null)
			return;
		((TabItem) tabManager.tabs.get(tabManager.currentIndex)).captureState();
		int n = tabManager.tabCount;
		String[] files = new String[n], saved = new String[n], texts = new String[n];
		int[] positions = new int[n], offsets = new int[n];
		for (int i = 0; i < n; i++)
		{
			TabState s = ((TabItem) tabManager.tabs.get(i)).state;
			files[i] = s.filePath;
			saved[i] = s.originalPath;
			texts[i] = s.currentPath;
			positions[i] = s.position;
			offsets[i] = s.offset;
		}
		bundle.putStringArray("tab_files", files);
		bundle.putStringArray("tab_saved", saved);
		bundle.putStringArray("tab_texts", texts);
		bundle.putIntArray("tab_positions", positions);
		bundle.putIntArray("tab_offsets", offsets);
		bundle.putInt("tab_current", tabManager.currentIndex);
	}

	/**
	 * Without tabManager the bundle is kept for onCreate. Tabs are cleared and added one per
	 * entry, so tab i gets entry i; a bundle without tab_files changes nothing.
	 */
	public void restoreState(Bundle bundle)
	{
		if (tabManager == null)
		{
			pendingState = bundle;
			return;
		}
		String[] files = bundle.getStringArray("tab_files");
		if (files == null)
			return;
		tabManager.clearTabs();
		for (int i = 0; i < files.length; i++)
		{
			tabManager.addTab();
			TabState s = ((TabItem) tabManager.tabs.get(i)).state;
			s.filePath = files[i];
			s.originalPath = bundle.getStringArray("tab_saved")[i];
			s.currentPath = bundle.getStringArray("tab_texts")[i];
			s.position = bundle.getIntArray("tab_positions")[i];
			s.offset = bundle.getIntArray("tab_offsets")[i];
		}
		tabManager.selectTab(bundle.getInt("tab_current"));
	}

	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("退出?");
		b.setPositiveButton(R.string.yes, new MainActionClickListener(this));
		b.setNegativeButton(R.string.no, new DismissDialogListener(this));
		b.show();
	}

	public void onMainDialogConfirmed()
	{
		new RetryOrFinishRunnable(this).run();
	}

	public void onStepsFinished()
	{
		finish();
	}

	// ---- menus ----

	public void MenuButton(View v)
	{
		showOptionsMenu();
	}

	public void showOptionsMenu()
	{
		openOptionsMenu();
	}

	/**
	 * The index of each title is its menu item id and its case in runMenuAction; showActions picks
	 * titles by the same index.
	 */
	static final String[] MENU_ITEMS = {"查找/替换", "跳转到行", "格式化代码", "断点", "编译", "带参数运行", "调试", "导出",
			"项目设置", "编译输出", "Git 提交", "Git 删除", "最近的项目", "重新载入", "设置", "关于"};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.clear();
		if ("2".equals(prefs.getString("btnloc", "0")))
		{
			String[] buttons = {"New", "Open", "Save", "Run"};
			for (int i = 0; i < buttons.length; i++)
				menu.add(0, 100 + i, 0, buttons[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		for (int i = 0; i < MENU_ITEMS.length; i++)
			menu.add(0, i, 0, MENU_ITEMS[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle gets the home button first; every other item goes to runMenuAction.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		runMenuAction(item.getItemId());
		return true;
	}

	void runMenuAction(int id)
	{
		switch (id)
		{
		case 0: showFindDialog(); break;
		case 1: showGotoDialog(); break;
		case 2: formatCode(); break;
		case 3: showBreakpoints(); break;
		case 4: compileOnly(); break;
		case 5: showRunArgsDialog(); break;
		case 6: startDebug(); break;
		case 7: showExportDialog(); break;
		case 8: startActivity(new Intent(this, MakeSettings.class).putExtra("curdir", currentDir)); break;
		case 9: startActivity(new Intent(this, CCompilerOutput.class).putExtra("compilerout", lastOutput)); break;
		// Commit saves first, because the commit takes the file as it is on disk.
		case 10: saveThen(new GitCommitDialogRunnable()); break;
		case 11: showGitDialog(false); break;
		case 12: showRecentProjects(); break;
		case 13: confirmReload(); break;
		case 14: startActivity(new Intent(this, CPreferences.class)); break;
		case 15: showInfo(); break;
		case 100: NewFile(null); break;
		case 101: OpenFile(null); break;
		case 102: SaveFile(null); break;
		case 103: Run(null); break;
		}
	}

	/**
	 * ids index MENU_ITEMS, so a title and the action it runs always match. Example:
	 * showSecondaryActions passes 4–9, from compile to the build output.
	 */
	void showActions(String title, int[] ids)
	{
		String[] names = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			names[i] = MENU_ITEMS[ids[i]];
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setItems(names, new ActionsClickListener(ids));
		b.show();
	}

	class ActionsClickListener implements android.content.DialogInterface.OnClickListener
	{
		final int[] ids;
		ActionsClickListener(int[] ids)
		{
			this.ids = ids;
		}
		public void onClick(android.content.DialogInterface dialog, int which)
		{
			runMenuAction(ids[which]);
		}
	}

	/** The build actions. */
	public void showSecondaryActions()
	{
		showActions("编译", new int[] {4, 5, 6, 7, 8, 9});
	}

	/** The editor tools. */
	public void showTertiaryActions()
	{
		showActions("工具", new int[] {0, 1, 2, 3, 10, 11});
	}

	public void showInfo()
	{
		// Stays empty when the lookup fails, and the dialog then shows just the app name.
		String version = "";
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.app_name));
		b.setMessage(getString(R.string.app_name) + " " + version);
		b.setPositiveButton("OK", new DismissDialogListener(this));
		b.show();
	}

	void confirmReload()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("从磁盘重新载入?");
		b.setPositiveButton(R.string.yes, new RefreshOnClickListener(this));
		b.setNegativeButton(R.string.no, new DismissDialogListener(this));
		b.show();
	}

	// ---- editing ----

	class EditorWatcher implements android.text.TextWatcher
	{
		String before;
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			before = tabTitleState();
		}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		public void afterTextChanged(Editable s)
		{
			if (!before.equals(tabTitleState()))
			{
				((TabItem) tabManager.tabs.get(tabManager.currentIndex)).captureState();
				tabManager.rebuildTabs();
			}
		}
		/** Only the user's edits count: loading a tab's text is not one. */
		String tabTitleState()
		{
			return loading || tabManager == null || tabManager.currentIndex < 0 ? "" : Boolean.toString(isModified());
		}
	}

	/**
	 * Start and end are ordered because a selection can be made backwards. Ids: 0 select all, 1
	 * cut, 2 copy, 3 paste, 4 undo, 5 redo.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		switch (item.getItemId())
		{
		case 0:
			editor.selectAll();
			return true;
		case 1:
			cb.setText(editor.getText().subSequence(start, end));
			editor.getText().delete(start, end);
			return true;
		case 2:
			cb.setText(editor.getText().subSequence(start, end));
			return true;
		case 3:
			if (cb.getText() != null)
				editor.getText().replace(start, end, cb.getText());
			return true;
		case 4:
			editor.getUndoManager().undo();
			return true;
		case 5:
			editor.getUndoManager().redo();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The caret follows only an insert made exactly at it. Example: caret 10 and "ab" inserted at
	 * 10 puts the caret at 12.
	 */
	public void insertText(String text, int pos)
	{
		int caret = getCaretPosition();
		editor.getText().insert(pos, text);
		if (caret == pos)
			setCaretPosition(pos + text.length());
	}

	/** The 1-based line and column of an offset. */
	public int[] getLineAndColumn(int offset)
	{
		String text = getEditorText();
		offset = Math.min(offset, text.length());
		int line = 1, lineStart = 0;
		for (int i = 0; i < offset; i++)
			if (text.charAt(i) == '\n')
			{
				line++;
				lineStart = i + 1;
			}
		return new int[] {line, offset - lineStart + 1};
	}

	public void gotoLine(int line)
	{
		String text = getEditorText();
		int pos = 0;
		for (int l = 1; l < line; l++)
		{
			int next = text.indexOf('\n', pos);
			if (next == -1)
				break;
			pos = next + 1;
		}
		setCaretPosition(pos);
		editor.requestFocus();
		// One refresh runs next and another 100 ms later.
		handler.post(new ScrollRefreshRunnable(this));
		handler.postDelayed(new ScrollRefreshRunnableAlt(this), 100);
	}

	/** Keyboard shortcuts with Ctrl. */
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		if (!event.isCtrlPressed())
			return false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_S: SaveFile(null); return true;
		case KeyEvent.KEYCODE_O: OpenFile(null); return true;
		case KeyEvent.KEYCODE_N: NewFile(null); return true;
		case KeyEvent.KEYCODE_R: Run(null); return true;
		case KeyEvent.KEYCODE_F: showFindDialog(); return true;
		case KeyEvent.KEYCODE_G: showGotoDialog(); return true;
		}
		return false;
	}

	/** Keys typed in the editor: shortcuts, the completion list, then completion of the typed char. */
	public boolean onKeyEvent(int keyCode, KeyEvent event)
	{
		if (handleKeyDown(keyCode, event))
			return true;
		if (completionView.getVisibility() == View.VISIBLE && !CompletionList.completions.isEmpty()
				&& (keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_ENTER))
		{
			completionView.performItemClick(null, 0, 0);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			finishCompletion();
			return true;
		}
		int c = event.getUnicodeChar();
		if (c != 0)
			handler.post(new TypedCharRunnable((char) c));
		return false;
	}

	class TypedCharRunnable implements Runnable
	{
		final char c;
		TypedCharRunnable(char c)
		{
			this.c = c;
		}
		public void run()
		{
			handleTypedChar(c);
		}
	}

	// ---- find, replace, go to line ----

	public void showFindDialog()
	{
		LinearLayout v = new LinearLayout(this);
		v.setOrientation(LinearLayout.VERTICAL);
		EditText find = new EditText(this);
		find.setSingleLine(true);
		find.setText(savedInputText);
		TextView replaceLabel = new TextView(this);
		replaceLabel.setText("替换为:");
		EditText replace = new EditText(this);
		replace.setSingleLine(true);
		CheckBox matchCase = new CheckBox(this), wholeWord = new CheckBox(this), showReplace = new CheckBox(this), closeAfter = new CheckBox(this);
		matchCase.setText("区分大小写");
		wholeWord.setText("全字匹配");
		showReplace.setText("替换");
		closeAfter.setText("完成后关闭");
		matchCase.setChecked(prefs.getBoolean("search_case", false));
		wholeWord.setChecked(prefs.getBoolean("search_word", false));
		showReplace.setChecked(prefs.getBoolean("search_replace", false));
		closeAfter.setChecked(prefs.getBoolean("search_close", true));
		Button findButton = new Button(this), replaceButton = new Button(this), replaceAllButton = new Button(this);
		findButton.setText("查找");
		replaceButton.setText("替换");
		replaceAllButton.setText("全部替换");
		v.addView(find);
		v.addView(replaceLabel);
		v.addView(replace);
		v.addView(matchCase);
		v.addView(wholeWord);
		v.addView(showReplace);
		v.addView(closeAfter);
		v.addView(findButton);
		v.addView(replaceButton);
		v.addView(replaceAllButton);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
		Runnable findAction = new SaveSettingsRunnable(this, prefs, matchCase, wholeWord, showReplace, closeAfter, find);
		find.setOnEditorActionListener(new EditorDismissIfCheckedListener(this, findAction, closeAfter, dialog));
		findButton.setOnClickListener(new RunThenDismissIfCheckedClickListener(this, findAction, closeAfter, dialog));
		replaceButton.setOnClickListener(new RunThenDismissIfCheckedClickListener(this,
				new SaveReplaceRunnable(this, prefs, matchCase, wholeWord, showReplace, closeAfter, find, replace), closeAfter, dialog));
		replaceAllButton.setOnClickListener(new RunThenDismissIfCheckedClickListener(this,
				new ReplaceAllRunnable(this, prefs, matchCase, wholeWord, showReplace, closeAfter, find, replace), closeAfter, dialog));
		Runnable toggle = new FindPanelToggleRunnable(this, showReplace, replaceButton, replaceAllButton, replace, replaceLabel, dialog);
		showReplace.setOnCheckedChangeListener(new CheckedChangeRunnableListener(this, toggle));
		// Runs CaptureTextRunnable with the find field whenever the dialog closes, whatever closed
		// it.
		dialog.setOnDismissListener(new CaptureOnDismissListener(new CaptureTextRunnable(find)));
		toggle.run();
		dialog.show();
	}

	static class CaptureOnDismissListener implements android.content.DialogInterface.OnDismissListener
	{
		final Runnable action;
		CaptureOnDismissListener(Runnable action)
		{
			this.action = action;
		}
		public void onDismiss(android.content.DialogInterface dialog)
		{
			action.run();
		}
	}

	public void saveSearchOptions(SharedPreferences preferences, CheckBox matchCase, CheckBox wholeWord, CheckBox showReplace, CheckBox closeAfter)
	{
		preferences.edit().putBoolean("search_case", matchCase.isChecked()).putBoolean("search_word", wholeWord.isChecked())
				.putBoolean("search_replace", showReplace.isChecked()).putBoolean("search_close", closeAfter.isChecked()).commit();
	}

	/**
	 * An empty needle returns -1 instead of matching at from. Whole-word mode retries from pos + 1
	 * while an identifier char touches either side. Example: "int" in "print int" is skipped at 2
	 * (after 'r') and found at 6.
	 */
	int findMatch(String text, String what, boolean matchCase, boolean wholeWord, int from)
	{
		if (what.length() == 0)
			return -1;
		String hay = matchCase ? text : text.toLowerCase();
		String needle = matchCase ? what : what.toLowerCase();
		int pos = hay.indexOf(needle, from);
		while (pos != -1 && wholeWord && ((pos > 0 && CompletionList.isIdentifierChar(hay.charAt(pos - 1)))
				|| (pos + needle.length() < hay.length() && CompletionList.isIdentifierChar(hay.charAt(pos + needle.length())))))
			pos = hay.indexOf(needle, pos + 1);
		return pos;
	}

	/** Selects the next match after the caret, wrapping round; returns its offset or -1. */
	public int findText(EditText field, CheckBox matchCase, CheckBox wholeWord, int step)
	{
		String what = textOf(field);
		savedInputText = what;
		String text = getEditorText();
		int from = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		// The page has only a caret, which a find leaves at the match.
		if (webMode)
			from = getCaretPosition() + step;
		else if (editor.getSelectionStart() != editor.getSelectionEnd())
			from = Math.min(editor.getSelectionStart(), editor.getSelectionEnd()) + step;
		int pos = findMatch(text, what, matchCase.isChecked(), wholeWord.isChecked(), Math.min(from, text.length()));
		if (pos == -1)
			pos = findMatch(text, what, matchCase.isChecked(), wholeWord.isChecked(), 0);
		if (pos == -1)
		{
			DialogUtils.showShortToast(this, "找不到 \"" + what + "\"");
			return -1;
		}
		if (webMode)
			setCaretPosition(pos);
		else
		{
			editor.requestFocus();
			editor.setSelection(pos, pos + what.length());
		}
		return pos;
	}

	/** Replaces the selected match, or the next one, with the replacement; returns its offset or -1. */
	public int replaceText(EditText findField, EditText replaceField, CheckBox matchCase, CheckBox wholeWord)
	{
		String what = textOf(findField);
		String with = textOf(replaceField);
		int start = webMode ? getCaretPosition() : Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		int end = webMode ? start : Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		String text = getEditorText();
		int pos = start;
		if (end - start != what.length() || findMatch(text, what, matchCase.isChecked(), wholeWord.isChecked(), start) != start)
		{
			pos = findText(findField, matchCase, wholeWord, 0);
			if (pos == -1)
				return -1;
		}
		if (webMode)
		{
			// The page's text is rebuilt around the match and handed over whole.
			setEditorContent(text.substring(0, pos) + with + text.substring(pos + what.length()));
			setCaretPosition(pos + with.length());
		}
		else
		{
			editor.getText().replace(pos, pos + what.length(), with);
			editor.setSelection(pos + with.length());
		}
		remainingReplacements--;
		return pos;
	}

	public void showGotoDialog()
	{
		EditText field = new EditText(this);
		// Number input only; GotoLineRunnable reads the field.
		field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		field.setSingleLine(true);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("跳转到行").setView(field).create();
		Runnable go = new GotoLineRunnable(this, field);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new RunAndDismissClickListener(this, go));
		field.setOnEditorActionListener(new EditorDoneDismissListener(this, go, dialog));
		dialog.show();
	}

	/** Formats the current file with the built-in indent and pref indent_args. */
	public void formatCode()
	{
		try
		{
			File tmp = new File(DialogUtils.getFilesDirPath(this) + "indent_tmp.c");
			ExecCommand.writeFile(getEditorText(), tmp.getPath());
			ProcessRunner r = new ProcessRunner(this, DialogUtils.getFilesDirPath(this) + "busybox sh",
					DialogUtils.getFilesDirPath(this) + "indent " + prefs.getString("indent_args", "-bap -bli0 -i4 -l99 -ncs -npcs -npsl -fca -lc79 -fc1 -ts4") + " " + tmp.getPath() + " -o " + tmp.getPath() + " || rm " + tmp.getPath() + "\nexit\n",
					DialogUtils.getFilesDirPath(this), processTag);
			String out = DialogUtils.readFileText(tmp);
			if (out.length() == 0)
			{
				DialogUtils.showErrorMessage(this, r.getError());
				return;
			}
			int caret = getCaretPosition();
			editor.getText().replace(0, editor.length(), out);
			if (webMode)
				showWebText(out);
			setCaretPosition(caret);
			tmp.delete();
		}
		catch (Exception e)
		{
			DialogUtils.showErrorMessage(this, e.toString());
		}
	}

	// ---- completion ----

	public void handleTypedChar(char c)
	{
		if (!autoComplete)
			return;
		if (scheduledTask == null)
			scheduledTask = new ScheduledTaskRunnable(this);
		handler.removeCallbacks(scheduledTask);
		if (CompletionList.isIdentifierChar(c) || c == '.' || c == '>' || c == ':')
			handler.postDelayed(scheduledTask, 300);
		else
			finishCompletion();
	}

	/**
	 * The completion data is prepared from the current text and caret before the list is filtered
	 * or the callback is posted.
	 */
	public void runScheduledTask()
	{
		CompletionList.prepareCompletion(this, getEditorText(), getCaretPosition());
		if (!busy)
		{
			busy = true;
			handler.post(new ResetCallbackRunnable(this));
		}
		else
		{
			loadEntries();
			refreshView();
		}
	}

	public void startWithCallback(Runnable callback)
	{
		CompletionList.requestCompletions(this, new DeferredCallRunnable(this, callback));
	}

	/**
	 * Filters and shows the list, then runs the action it was given.
	 */
	public void runDeferred(Runnable action)
	{
		loadEntries();
		refreshView();
		action.run();
	}

	/** Filters the completions by the typed prefix. */
	public void loadEntries()
	{
		CompletionList.updateFilter(this, getCaretPosition(), getEditorText());
	}

	public void refreshView()
	{
		completionView.setVisibility(CompletionList.completions.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * The list is null before CompletionList fills it, so it is checked; the view is hidden either
	 * way.
	 */
	public void finishCompletion()
	{
		if (CompletionList.completions != null)
		{
			CompletionList.completions.clear();
			CompletionList.adapter.notifyDataSetChanged();
		}
		completionView.setVisibility(View.GONE);
	}

	// ---- build and run ----

	/** comp_mode of the folder's .c4droid: 0 single file, 1 makefile, 2 configure, 3 inherit, 4 simple multi-file. */
	public int getProjectTypeForDir(String dir)
	{
		Properties p = readProjectProps(dir);
		return p == null ? 0 : Integer.parseInt(p.getProperty("comp_mode", "0"));
	}

	public int getProjectType()
	{
		if (currentFilePath == null)
			return 0;
		return getProjectTypeForDir(new File(currentFilePath).getParent() + "/");
	}

	/** The folder whose .c4droid applies to the current file: its own, or the parent an inheriting folder leads to. */
	String getSettingsDir()
	{
		String dir = new File(currentFilePath).getParent() + "/";
		while (getProjectTypeForDir(dir) == 3)
			dir = new File(dir).getParent() + "/";
		return dir;
	}

	Properties readProjectProps(String dir)
	{
		File f = new File(dir + ".c4droid");
		if (!f.exists())
			return null;
		Properties p = new Properties();
		try
		{
			FileInputStream in = new FileInputStream(f);
			p.load(in);
			in.close();
		}
		catch (IOException e)
		{
			return null;
		}
		return p;
	}

	/** The run mode from the includes: 0 terminal, 1 SDL, 2 native glue, 3 Qt, 4 SDL2, 6 SFML, 7 FLTK, 8 Allegro. */
	public int detectSourceRunMode(String src)
	{
		if (src.contains("SDL2/SDL.h") || src.contains("<SDL2/"))
			return 4;
		if (src.contains("SDL.h") || src.contains("<SDL/"))
			return 1;
		if (src.contains("android_native_app_glue.h"))
			return 2;
		if (src.contains("<Q") && src.contains("#include"))
			return 3;
		if (src.contains("<SFML/"))
			return 6;
		if (src.contains("<FL/"))
			return 7;
		if (src.contains("<allegro5/"))
			return 8;
		return 0;
	}

	/**
	 * Indexed by run mode; slot 5 is never read, since expandMarks uses "" for mode 5, but it
	 * keeps slots 6–8 in line.
	 */
	static final String[] MODE_ARGS = {"def_args", "sdl_args", "na_args", "qt_args", "sdl2_args", "def_args", "sfml_args", "fltk_args", "alleg_args"};

	/** Replaces every (c4droid:…) mark of a command. */
	String expandMarks(String s, String src, int mode)
	{
		String dir = currentFilePath == null ? currentDir : new File(currentFilePath).getParent() + "/";
		String gccRoot = DialogUtils.getGccDir(this);
		String modeArgs = mode == 5 ? "" : prefs.getString(MODE_ARGS[mode], "");
		return s.replace("(c4droid:ERROUT)", "echo errorcode:$?")
				.replace("(c4droid:MODEARGS)", modeArgs)
				.replace("(c4droid:MAKEMODEARGS)", mode == 0 || mode == 5 ? "" : modeArgs)
				.replace("(c4droid:SRC)", src)
				.replace("(c4droid:BIN)", binaryPath)
				.replace("(c4droid:GCCROOT)", gccRoot == null ? "" : gccRoot)
				.replace("(c4droid:PREFIX)", DialogUtils.getArchTriple())
				.replace("(c4droid:PIE)", DialogUtils.getPieFlag(mode))
				.replace("(c4droid:CURSRCDIR)", dir)
				.replace("(c4droid:BUILDDIR)", DialogUtils.getFilesDirPath(this) + "build")
				.replace("(c4droid:DATADIR)", DialogUtils.getFilesDirPath(this))
				.replace("(c4droid:QTLIBPATH)", DialogUtils.getQtLibDir(this));
	}

	/**
	 * The command, its (c4droid:…) marks still in, that compiles the current file (or the simple
	 * multi-file project's sourceFiles) in its run mode.
	 */
	public void updateCompileCommand()
	{
		String src = "\"" + currentFilePath + "\"";
		int type = currentFilePath == null ? 0 : getProjectTypeForDir(getSettingsDir());
		int mode = CompletionList.detectRunMode(this);
		if (type == 4)
		{
			src = "";
			String base = new File(currentFilePath).getParent() + "/";
			for (String name : readProjectProps(getSettingsDir()).getProperty("sm_names", "").split(" "))
				if (name.length() != 0)
					src += "\"" + base + name.replace("\"", "") + "\" ";
		}
		buildMode = mode;
		binaryPath = DialogUtils.getFilesDirPath(this) + (mode == 0 ? "temp" : "libtemp.so");
		sourceFiles = src;
		// Compiler mode 1 uses a fixed tcc command; otherwise ".c" files (or no file) use gcc_args
		// and all other files use gplusplus_args.
		if (compilerMode == 1)
			compileCommand = "(c4droid:DATADIR)tcc -I(c4droid:CURSRCDIR) (c4droid:SRC) -lm -o (c4droid:BIN)\n(c4droid:ERROUT)";
		else if (currentFilePath == null || currentFilePath.endsWith(".c"))
			compileCommand = prefs.getString("gcc_args", DialogUtils.getGccCommand());
		else
			compileCommand = prefs.getString("gplusplus_args", DialogUtils.getGppCommand());
	}

	public void Run(View v)
	{
		saveThen(new StartBuildRunnable(this));
	}

	void compileOnly()
	{
		saveThen(new CompileOnlyRunnable());
	}

	/** Saves a new or modified file first (asking for a name if needed), then runs the action. */
	void saveThen(Runnable action)
	{
		pendingAction = action;
		if (currentFilePath == null || isModified())
			confirmPendingAction();
		else
			runPendingAction();
	}

	class CompileOnlyRunnable implements Runnable
	{
		public void run()
		{
			runBuild(false);
		}
	}

	/** Compiles the current file or its project, then runs the program or reports. */
	public void runBuild(boolean run)
	{
		if (currentFilePath == null)
			return;
		useRunArgs = run && useRunArgs;
		if (!useRunArgs)
			runArgs = "";
		useRunArgs = false;
		runAfterBuild = run;
		int type = getProjectTypeForDir(getSettingsDir());
		if (type == 1 || type == 2)
		{
			buildProject();
			return;
		}
		if (compilerMode != 1 && DialogUtils.getPluginState(this) != 2)
		{
			DialogUtils.promptInstall(this, handler);
			return;
		}
		// The run mode of a single file comes from the text that CompletionList last prepared.
		CompletionList.prepareCompletion(this, getEditorText(), getCaretPosition());
		updateCompileCommand();
		startTerminal(expandMarks(compileCommand, sourceFiles, buildMode), null, null, buildMode, afterBuild());
	}

	/**
	 * A run checks the build and then starts the program; a compile-only build just reports.
	 */
	Runnable afterBuild()
	{
		return runAfterBuild ? new BuildCheckRunnable(this, new RunProgramRunnable(this)) : new ReportRunnable(this);
	}

	/** Builds a project from its folder's .c4droid (makefile, configure, or the parent's settings). */
	public void buildProject()
	{
		String dir = getSettingsDir();
		int type = getProjectTypeForDir(dir);
		Properties p = readProjectProps(dir);
		if (p == null || type == 0 || type == 4)
		{
			runBuild(runAfterBuild);
			return;
		}
		int mode = type == 2 ? 5 : Integer.parseInt(p.getProperty("run_mode", "0"));
		binaryPath = DialogUtils.getFilesDirPath(this) + (mode == 0 ? "temp" : "libtemp.so");
		String script;
		String binName = p.getProperty("binary_fname", "");
		if (type == 1)
		{
			script = p.getProperty("prepare_cmds", DialogUtils.getCompilerEnvScript()).replace("(c4droid:CURSRCDIR)", dir) + "\n";
			if (Boolean.parseBoolean(p.getProperty("use_cmake", "false")))
				script += p.getProperty("cmake_cmd", "cmake .") + "\n";
			if (mode == 3)
				script += p.getProperty("qmake_cmd", "export PATH=(c4droid:GCCROOT)qt/bin/:$PATH\nqmake -spec android-g++") + "\n";
			script += p.getProperty("make_cmd", "make CC=\"$CC\" CXX=\"$CXX\" SHELL=\"$SHELL\"") + "\n(c4droid:ERROUT)\n";
		}
		else
		{
			new File(DialogUtils.getFilesDirPath(this) + "build").mkdirs();
			script = p.getProperty("conf_cmd", DialogUtils.getBuildEnvScript()).replace("(c4droid:CURSRCDIR)", dir) + "\n(c4droid:ERROUT)\n";
		}
		startTerminal(expandMarks(script, "", mode), dir, binName.length() == 0 ? null : binName, mode, afterBuild());
	}

	/** Runs a build script in a TermSession behind a progress dialog that shows its last line. */
	void startTerminal(String script, String copyDir, String copyName, int mode, Runnable next)
	{
		// A Qt build needs the runtime's headers and libraries: CuteLoader installs them, then the build starts again.
		if (mode == 3 && DialogUtils.getQtState(this) == 1)
		{
			DialogUtils.createPluginInfo(this).promptInstall(runAfterBuild ? new StartBuildRunnable(this) : new CompileOnlyRunnable(), true);
			return;
		}
		success = false;
		lastError = "";
		buildLogPath = DialogUtils.getFilesDirPath(this) + "build.log";
		// The old binary is removed, so afterwards a binary exists only if this build wrote it;
		// showExportDialog checks for it.
		new File(binaryPath).delete();
		terminal = new TermSession(this, DialogUtils.getFilesDirPath(this) + "busybox", new String[] {"sh"},
				script.replace("(c4droid:ERROUT)", "echo errorcode:$?") + "\necho exit''term\nexit\n");
		TextView status = new TextView(this);
		status.setPadding(20, 20, 20, 20);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("编译中...").setView(status).setCancelable(false)
				.setNegativeButton("取消", new RunOnClickListener(this, new StopTerminalRunnable(this))).create();
		// A partial wake lock keeps the CPU on during the build and is handed to the exit runnable
		// with the dialog.
		PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C4droid:build");
		wakeLock.acquire();
		// The build log is written before whatever comes next.
		next = new LogAndRun(next);
		terminal.setOnLine(new UpdateOutputRunnable(this, terminal, status));
		// A .apk target is copied and installed; any other named target is copied over binaryPath
		// after the build; with no name the result goes straight on.
		if (copyName != null && copyName.endsWith(".apk"))
			terminal.setOnExit(new CopyAndInstallRunnable(this, copyDir, copyName, terminal, mode, wakeLock, dialog, new LogAndRun(new ReportRunnable(this))));
		else if (copyName != null)
			terminal.setOnExit(new BuildResultRunnable(this, terminal, false, DialogUtils.getFilesDirPath(this) + "build", mode, wakeLock, dialog,
					new CopyBinaryRunnable(copyDir + copyName, next)));
		else
			terminal.setOnExit(new BuildResultRunnable(this, terminal, false, DialogUtils.getFilesDirPath(this) + "build", mode, wakeLock, dialog, next));
		dialog.show();
		terminal.Run();
	}

	/**
	 * Copies only after a successful build; a failed copy turns the build into a failure with the
	 * IO message. next runs in every case.
	 */
	class CopyBinaryRunnable implements Runnable
	{
		final String path;
		final Runnable next;
		CopyBinaryRunnable(String path, Runnable next)
		{
			this.path = path;
			this.next = next;
		}
		public void run()
		{
			try
			{
				if (success)
				{
					copyFile(new File(path), new File(binaryPath));
					ExecCommand.chmodOrReport(CCompilerMain.this, binaryPath);
				}
			}
			catch (IOException e)
			{
				success = false;
				lastError = e.getMessage();
			}
			next.run();
		}
	}

	class LogAndRun implements Runnable
	{
		final Runnable next;
		LogAndRun(Runnable next)
		{
			this.next = next;
		}
		public void run()
		{
			ExecCommand.writeFile(lastOutput, buildLogPath);
			next.run();
		}
	}

	/** The error lines of the build output; with onlyErrors, the lines naming an error first. */
	public String buildErrorMessage(boolean onlyErrors, String output)
	{
		StringBuilder s = new StringBuilder();
		for (String line : output.split("\n"))
		{
			if (line.contains("errorcode:") || line.contains("exit''term") || line.contains("exitterm") || line.startsWith("echo ") || line.trim().equals("exit"))
				continue;
			// The echoed GCC command names -Wfatal-errors: an error line is the compiler's own.
			String named = line.replace("-Wfatal-errors", "");
			if (!onlyErrors || named.contains("error") || named.contains("Error") || s.length() != 0)
				s.append(line).append('\n');
		}
		if (s.length() == 0)
			return output.trim();
		return s.toString().trim();
	}

	/** The message after a build: success, or the error (with the whole output a tap away). */
	public String buildReport(boolean withOutput)
	{
		if (success)
			return buildMode == 5 ? "编译完成 (库)" : "编译成功";
		return withOutput ? "编译错误:\n" + lastError : lastError;
	}

	public void showRunArgsDialog()
	{
		EditText field = new EditText(this);
		field.setSingleLine(true);
		field.setText(runArgs);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("程序参数").setView(field).create();
		Runnable run = new RunWithTextRunnable(this, field);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "运行", new RunAndDismissClickListener(this, run));
		field.setOnEditorActionListener(new EditorRunDismissListener(this, run, dialog));
		dialog.show();
	}

	/** Runs the built program: in the terminal, or in the SDL plugin app, or through Qt. */
	public void runProgram()
	{
		if (buildMode == 0)
		{
			ExecCommand.chmodOrReport(this, binaryPath);
			startTerm(binaryPath + " " + runArgs);
			return;
		}
		if (buildMode == 3 && DialogUtils.loadQtOrReport(this))
			return;
		if (DialogUtils.getSdmPluginState(this) != 2)
		{
			DialogUtils.showSdlInstallDialog(this);
			return;
		}
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.welveria.droidsdm");
		intent.putExtra("lib", binaryPath);
		intent.putExtra("args", runArgs);
		startActivity(intent);
	}

	/** Runs a command in the terminal with the shell and autorun commands of the settings. */
	void startTerm(String command)
	{
		Term.TERMINAL_EXEC_SHELL = expandMarks(prefs.getString("runterm_shell", "(c4droid:DATADIR)sh -"), "", 0);
		Term.TERMINAL_EXEC_CMD = expandMarks(prefs.getString("runterm_autorun", ""), "", 0).replace("\n", ";") + ";" + command + ";exit";
		Term.TERMINAL_TERMINFO = DialogUtils.getFilesDirPath(this) + "terminfo";
		Term.isexport = false;
		startActivity(new Intent(this, Term.class));
	}

	// ---- breakpoints and debug ----

	/** Toggles a breakpoint on a line. */
	public void setSelectedIndex(int line)
	{
		// An Integer is used so that remove takes the object, not an index; with an int, remove(5)
		// would drop the sixth entry.
		Integer l = Integer.valueOf(line);
		if (breakpoints.contains(l))
			breakpoints.remove(l);
		else
			breakpoints.add(l);
	}

	/** The selection's start and end offsets. */
	public int[] getSelectedItems()
	{
		return new int[] {Math.min(editor.getSelectionStart(), editor.getSelectionEnd()), Math.max(editor.getSelectionStart(), editor.getSelectionEnd())};
	}

	/** The lines the selection covers. */
	public int[] parseSelection(int[] selection)
	{
		int first = getLineAndColumn(selection[0])[0];
		int last = getLineAndColumn(selection[1])[0];
		int[] lines = new int[last - first + 1];
		for (int i = 0; i < lines.length; i++)
			lines[i] = first + i;
		return lines;
	}

	public void showBreakpoints()
	{
		ArrayList items = new ArrayList();
		for (Object b : breakpoints)
			items.add("Line " + b);
		ListView list = new ListView(this);
		list.setAdapter(new BreakpointAdapter(this, this, items));
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("断点").setView(list).create();
		list.setOnItemClickListener(new SelectItemListener(this, dialog));
		// The button gets a null listener so that it exists; after show its own click listener
		// replaces the default one, and the dialog stays open when tapped.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "切换选中行", (android.content.DialogInterface.OnClickListener) null);
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SelectFirstItemListener(this, dialog));
	}

	/** Builds, then starts the program under the debugger. */
	public void startDebug()
	{
		if (!DialogUtils.hasDebugger(this))
		{
			DialogUtils.showShortToast(this, "没有安装调试器");
			return;
		}
		saveThen(new DebugBuildRunnable());
	}

	class DebugBuildRunnable implements Runnable
	{
		public void run()
		{
			CompletionList.prepareCompletion(CCompilerMain.this, getEditorText(), getCaretPosition());
			updateCompileCommand();
			// Adds -g -O0 by rewriting " -o <binary>"; a command without that exact text compiles
			// unchanged.
			startTerminal(expandMarks(compileCommand, sourceFiles, buildMode).replace(" -o " + binaryPath, " -g -O0 -o " + binaryPath), null, null, buildMode,
					new BuildCheckRunnable(CCompilerMain.this, new DebugRunRunnable()));
		}
	}

	class DebugRunRunnable implements Runnable
	{
		public void run()
		{
			// The old pid file is deleted before the session starts, so one left from an earlier
			// session is not taken for this one's.
			pidFilePath = DialogUtils.getFilesDirPath(CCompilerMain.this) + "debug.pid";
			new File(pidFilePath).delete();
			// every open file's breakpoints; the current file's are the editor's own
			processMap.clear();
			for (Object t : tabManager.tabs)
				if (((TabItem) t).state.filePath != null)
					processMap.put(((TabItem) t).state.filePath, ((TabItem) t).state.breakpoints);
			processKey = currentFilePath;
			processValue = getBreakpoints();
			if (buildMode == 0)
			{
				String proxy = DialogUtils.getGccDir(CCompilerMain.this) + "debugger/debugproxy";
				startTerm(proxy + " " + pidFilePath + " " + binaryPath + " " + runArgs);
				new Thread(new WaitForFileRunnable(CCompilerMain.this)).start();
			}
			else
			{
				runProgram();
				if (DialogUtils.getSdmPluginState(CCompilerMain.this) == 2)
					new Thread(new WaitForProcessRunnable(CCompilerMain.this)).start();
			}
		}
	}

	// ---- git ----

	/** The commit takes the file on disk, so the editor's text is saved first. */
	class GitCommitDialogRunnable implements Runnable
	{
		public void run()
		{
			showGitDialog(true);
		}
	}

	/** Commit and push the current file (commit true), or remove it from its repository. */
	public void showGitDialog(boolean commit)
	{
		String root = currentFilePath == null ? null : GitHelper.findGitRoot(currentFilePath);
		if (root == null)
		{
			DialogUtils.showShortToast(this, "不在 git 仓库中");
			return;
		}
		EditText message = new EditText(this);
		message.setHint("提交信息");
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(commit ? "提交并推送" : "从仓库删除").setView(message);
		Runnable onDone = new DoResetRunnable();
		b.setPositiveButton("OK", new OkClickListener(this, commit ? new CommitRunnable(this, root, message, 1, onDone)
				: new GitRemoveTask(this, root, message, 1, onDone)));
		b.setNegativeButton("取消", new DismissDialogListener(this));
		b.show();
	}

	// ---- export ----

	public void showExportDialog()
	{
		// Requires a built binary; startTerminal deletes it before every build, so it is there
		// only when the last build wrote one.
		if (binaryPath == null || !new File(binaryPath).exists())
		{
			DialogUtils.showShortToast(this, "请先编译");
			return;
		}
		View v = getLayoutInflater().inflate(R.layout.export_dialog, null);
		EditText path = (EditText) v.findViewById(R.id.export_path);
		String base = currentDir;
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Export APK").setView(v).create();
		((EditText) v.findViewById(R.id.export_title)).setText(getBaseName());
		((EditText) v.findViewById(R.id.export_pkgname)).setText("com.c4droid." + getBaseName().replaceAll("[^A-Za-z0-9_]", "_").toLowerCase());
		((EditText) v.findViewById(R.id.export_vernum)).setText("1");
		((EditText) v.findViewById(R.id.export_verstr)).setText("1.0");
		// ApkBuilder's words for "the template's icon" and "no folder", which add no notice.
		((EditText) v.findViewById(R.id.export_icon)).setText("(default)");
		((EditText) v.findViewById(R.id.export_res)).setText("(none)");
		((EditText) v.findViewById(R.id.export_overlay)).setText("(none)");
		// Reset on every open; the binary checkbox's listener changes the format and the path.
		exportFormat = 0;
		path.setText(base + getBaseName() + ".apk");
		CheckBox binary = (CheckBox) v.findViewById(R.id.export_binary);
		binary.setOnCheckedChangeListener(new ExportFormatListener(this, dialog, path, base));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "导出", new ExportOkListener(this, path, base,
				(EditText) v.findViewById(R.id.export_icon), (EditText) v.findViewById(R.id.export_res),
				(EditText) v.findViewById(R.id.export_pkgname), (EditText) v.findViewById(R.id.export_title),
				(EditText) v.findViewById(R.id.export_overlay), (EditText) v.findViewById(R.id.export_vernum),
				(EditText) v.findViewById(R.id.export_verstr)));
		dialog.show();
	}

	// ---- WebView highlighting (pref syntaxhlmode "1") ----

	static final String EDITOR_PAGE = "file:///android_asset/editor.html";
	/**
	 * A script expression for the textarea inside the page's frame_editor frame; every request to
	 * the page goes through it.
	 */
	static final String TEXTAREA = "frame_editor.document.getElementById(\"textarea\")";

	/** Switches between the editor widget and the page, taking the text and caret along. */
	void switchEditorMode(boolean web)
	{
		String text = getEditorText();
		int caret = getCaretPosition();
		webMode = web;
		editor.setVisibility(web ? View.GONE : View.VISIBLE);
		webEditor.setVisibility(web ? View.VISIBLE : View.GONE);
		setEditorContent(text);
		if (web)
		{
			pageLoadAction = new ShowWebTextRunnable();
			webEditor.loadUrl(EDITOR_PAGE);
		}
		setCaretPosition(caret);
	}

	class ShowWebTextRunnable implements Runnable
	{
		public void run()
		{
			showWebText(editorHtml);
		}
	}

	/** Runs script in the page: at once on the main thread, else posted to it. */
	public void evalJs(String js)
	{
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper())
			webEditor.loadUrl("javascript:" + js);
		else
			handler.post(new EvalJsRunnable(js));
	}

	class EvalJsRunnable implements Runnable
	{
		final String js;
		EvalJsRunnable(String js)
		{
			this.js = js;
		}
		public void run()
		{
			evalJs(js);
		}
	}

	/** Hands the text to the page, which takes it through HTMLOUT.getHTML() (WaitForJsRunnable). */
	void showWebText(String text)
	{
		editorHtml = text;
		if (pageLoadCount != 0)
		{
			waitingForJs = true;
			new Thread(new WaitForJsRunnable(this, null, pageLoadCount)).start();
		}
	}

	/** Waits at most a second for the page to answer under lock; false when it didn't. */
	boolean askPage(Object lock, String js, int which)
	{
		synchronized (lock)
		{
			setPending(which, true);
			evalJs(js);
			try
			{
				if (isPending(which))
					lock.wait(1000);
			}
			catch (InterruptedException e)
			{
			}
			boolean answered = !isPending(which);
			setPending(which, false);
			return answered;
		}
	}

	boolean isPending(int which)
	{
		return which == 0 ? showHtmlPending : which == 1 ? caretPending : setCaretPending;
	}

	void setPending(int which, boolean pending)
	{
		if (which == 0)
			showHtmlPending = pending;
		else if (which == 1)
			caretPending = pending;
		else
			setCaretPending = pending;
	}

	/** The textarea's text; without an answer, or while the page hasn't taken it yet, the text last handed over. */
	String readWebText()
	{
		if (pageLoadCount != 0 && !waitingForJs && askPage(showHtmlLock, "window.HTMLOUT.showHTML(" + TEXTAREA + ".value);window.HTMLOUT.showHTML_finish();", 0))
			editorHtml = shownHtml;
		return editorHtml;
	}

	/**
	 * Falls back to the widget's caret when the page has not loaded or does not answer.
	 */
	int readWebCaret()
	{
		if (pageLoadCount == 0 || !askPage(caretLock, "window.HTMLOUT.getCaret(" + TEXTAREA + ".selectionStart);window.HTMLOUT.getCaret_finish();", 1))
			return editor.getSelectionStart();
		return caretPosition;
	}

	void setWebCaret(int pos)
	{
		if (pageLoadCount != 0)
			askPage(setCaretLock, TEXTAREA + ".focus();" + TEXTAREA + ".setSelectionRange(" + pos + "," + pos + ");window.HTMLOUT.setCaret_finish();", 2);
	}

	/**
	 * Ends the hand-over and wakes every thread waiting on jsLock, which is also the lock for text
	 * reads.
	 */
	public void onWorkDone()
	{
		synchronized (jsLock)
		{
			waitingForJs = false;
			jsLock.notifyAll();
		}
	}

	/** Deletes a temporary file that a page load used. */
	public void cleanupPath(String path)
	{
		if (path != null)
			new File(path).delete();
	}

	/** Drops the page-load action that waited for load number id. */
	public void cleanupId(int id)
	{
		if (id == pageLoadCount)
			pageLoadAction = null;
	}
}
