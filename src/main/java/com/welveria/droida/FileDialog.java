/*
 * Lets the user browse the file system and pick or name a file, returning its path as the result
 * intent's action. listDirectory fills two parallel lists in the same order: rowData for display
 * and itemPaths for paths. Below the root they start with a "../" row and creation pseudo-entries,
 * followed by directories and then files, each sorted by name. onListItemClick maps a position
 * back through itemPaths to open a folder, select a file, sync a git folder or start folder
 * creation. Unlistable system paths fall back to fixed child lists, and scrollPositions restores
 * the list position when moving back up.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class FileDialog extends ListActivity
{
	private static final String ITEM_KEY = "key";

	private static final String ITEM_IMAGE = "image";

	private static final String ROOT = "/";

	/**
	 * Holds the path for each list row by position, or a "+C4DROIDNEW" or "+C4DROIDNEWGIT" marker
	 * for the creation rows; it must stay aligned with rowData.
	 */
	private List itemPaths = null;

	String currentPath = ROOT;

	private TextView pathView;

	/**
	 * Comes from the SELECTION_MODE extra. A value of 1 keeps the select bar and hides the
	 * new-folder row. Any other value shows the name-entry panel, and 0 also makes Select use the
	 * typed name.
	 */
	private int selectionMode = 0;

	// Keep maps of initial scroll states for directories
	HashMap scrollPositions = new HashMap();

	/**
	 * Parallel to rootFolders: when rootPaths[i] cannot be listed, rootFolders[i] is shown
	 * instead. So an unlistable /data/data shows only the app's own folder, and an unlistable ROOT
	 * shows /data, /sdcard, /storage and /system. onListItemClick also lets these paths be opened
	 * even when unreadable.
	 */
	public final String[] rootPaths = new String[] {
			"/data",
			"/data/data",
			"/data/data/com.welveria.droida",
			"/storage/emulated",
			"/storage",
			ROOT };

	public final java.io.File[][] rootFolders = new java.io.File[][] {
			new File[] { new File("/data/data") },
			new File[] { new File(
				"/data/data/com.welveria.droida") },
			new File[] { new File(
				"/data/data/com.welveria.droida/files") },
			new File[] { new File("/storage/emulated/0") },
			new File[] { new File("/storage/emulated") },
			new File[] { new File("/data"),
				new File("/sdcard"), new File("/storage"),
				new File("/system") } };

	private LinearLayout selectLayout;
	private LinearLayout createLayout;
	private InputMethodManager inputMethodManager;
	/**
	 * Parent of the listed directory, set by listDirectory and read by the back key and by
	 * navigateTo's scroll restore.
	 */
	private String parentPath;
	/**
	 * The last file clicked; Select returns it when selectionMode is not 0.
	 */
	File selectedFile;
	private ArrayList rowData;
	Button selectButton;
	EditText fileNameEdit;

	/**
	 * Shows the name-entry panel in place of the select bar, hides the keyboard using cancelView's
	 * window token, and disables Select until a file is clicked.
	 */
	private void showCreatePanel(View cancelView)
	{
		createLayout.setVisibility(LinearLayout.VISIBLE);
		selectLayout.setVisibility(LinearLayout.GONE);
		inputMethodManager.hideSoftInputFromWindow(cancelView.getWindowToken(), 0);
		selectButton.setEnabled(false);
	}

	/**
	 * The keys match the from-array given to the SimpleAdapter, so each row's text and icon fill
	 * fdrowtext and fdrowimage.
	 */
	private void addRow(String item, int drawableId)
	{
		HashMap rowContent = new HashMap();
		rowContent.put(ITEM_KEY, item);
		rowContent.put(ITEM_IMAGE, drawableId);
		rowData.add(rowContent);
	}

	/**
	 * Going up selects the row that was clicked to enter the current directory. For example,
	 * clicking row 3 in /storage/emulated stores 3 under that path. Pressing back in
	 * /storage/emulated/0 then reads parentPath /storage/emulated, finds 3 and selects it. The
	 * direction test compares only path lengths.
	 */
	final void navigateTo(final String newPath)
	{
		// Determine whether newPath is higher or lower in hierarchy
		final boolean directionOut = newPath.length() < currentPath.length();
		// Get scroll position
		final Integer savedPosition = (Integer)scrollPositions.get(parentPath);
		// Must come after reading parentPath, since listDirectory overwrites it.
		listDirectory(newPath);
		if (savedPosition != null && directionOut)
			this.getListView().setSelection(savedPosition);
	}

	/**
	 * Rebuilds rowData and itemPaths for newPath and installs a new adapter. currentPath ends up
	 * as ROOT instead of newPath when newPath cannot be listed and has no fixed fallback.
	 */
	private void listDirectory(String newPath)
	{

		currentPath = newPath;

		List dirs = new ArrayList();
		List files = new ArrayList();
		itemPaths = new ArrayList();
		rowData = new ArrayList();

		File f = new File(currentPath);
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] dirsAndFiles = f.listFiles();

		// Unlistable system folders fall back to their known children
		if (dirsAndFiles == null)
		{
			for (int i = 0; i < rootPaths.length; i++)
			{
				if (f.getAbsolutePath().equals(rootPaths[i]))
				{
					dirsAndFiles = rootFolders[i];
					break;
				}
			}
		}

		// An unlistable path that is not in rootPaths falls back to listing ROOT, or to ROOT's
		// known children when ROOT can't be listed either.
		if (dirsAndFiles == null)
		{
			currentPath = ROOT;
			f = new File(currentPath);
			dirsAndFiles = f.listFiles();
			if (dirsAndFiles == null)
				dirsAndFiles = rootFolders[rootPaths.length - 1];
		}

		this.pathView.setText(getText(R.string.fdialog_location) + ": "
								+ currentPath);

		if (!currentPath.equals(ROOT))
		{
			String itemTitle = "../";
			dirs.add(itemTitle);
			addRow(itemTitle, R.drawable.folder);
			// The "../" row's path is the parent directory; parentPath keeps it for the back key.
			itemPaths.add(f.getParent());
			parentPath = f.getParent();

			// The new-folder row is offered in every mode except 1 and the git row in all modes,
			// both only below ROOT.
			if (selectionMode != 1) // save dialog
			{
				dirs.add("+C4DROIDNEW");
				addRow("新建文件夹...", R.drawable.newfolder);
				itemPaths.add("+C4DROIDNEW");
			}
			dirs.add("+C4DROIDNEWGIT");
			addRow("新建git文件夹...", R.drawable.gitfolder);
			itemPaths.add("+C4DROIDNEWGIT");
		}

		TreeMap dir = new TreeMap();
		TreeMap file = new TreeMap();
		TreeMap direntpath = new TreeMap();

		TreeMap fileentpath = new TreeMap();

		// Splits entries into name-keyed TreeMaps, which order names by String.compareTo, so
		// uppercase names sort before lowercase ones.
		for (File item : dirsAndFiles)
		{

			if (item.isDirectory())
			{
				String dirName = item.getName();
				dir.put(dirName, dirName);
				direntpath.put(dirName, item.getPath());
			}
			else
			{
				file.put(item.getName(), item.getName());
				fileentpath.put(item.getName(), item.getPath());
			}
		}

		// tailMap("") covers every key, since each string is at least the empty string. Directory
		// paths go into itemPaths before file paths to match the row order built below.
		dirs.addAll(dir.tailMap("").values());

		files.addAll(file.tailMap("").values());

		itemPaths.addAll(direntpath.tailMap("").values());

		itemPaths.addAll(fileentpath.tailMap("").values());

		int flags[] = {
			R.id.fdrowtext, R.id.fdrowimage };

		String item_names[] = {
			ITEM_KEY, ITEM_IMAGE };

		// The adapter takes rowData now, so the directory and file rows appended below must follow
		// the same order as itemPaths for positions to line up.
		SimpleAdapter directoryList = new SimpleAdapter(this, rowData,
			R.layout.file_dialog_row, item_names, flags);

		for (String dirName : (Collection<String>) dir.tailMap("").values())
			addRow(dirName, R.drawable.folder);
		// Names ending in .c or .cpp get the executable icon, and every other file gets the plain
		// one.
		for (String fileName : (Collection<String>) file.tailMap("").values())
			if (fileName.endsWith(".c") || fileName.endsWith(".cpp"))
				addRow(fileName, R.drawable.file_executable);
			else
				addRow(fileName, R.drawable.file);
		directoryList.notifyDataSetChanged();

		this.setListAdapter(directoryList);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DialogUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		// Cancelled is the default result, so leaving by back or cancel reports RESULT_CANCELED;
		// returnFile replaces it with RESULT_OK.
		setResult(RESULT_CANCELED, getIntent());

		setContentView(R.layout.file_dialog_main);

		pathView = (TextView) findViewById(R.id.path);
		fileNameEdit = (EditText) findViewById(R.id.fdEditTextFile);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		selectButton = (Button) findViewById(R.id.fdButtonSelect);
		selectButton.setEnabled(false);
		selectButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					// Mode 0 returns the typed name inside the current directory, which need not
					// exist yet; other modes return the last clicked file.
					returnFile((selectionMode == 0) ? new File(
							currentPath, fileNameEdit.getText().toString()) : selectedFile);
				}
			});

		final Button cancelButton = (Button) findViewById(R.id.fdButtonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					finish();
				}
			});

		Button cancelSaveButton = (Button) findViewById(R.id.fdButtonCancelSv);
		cancelSaveButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					finish();
				}
			});

		// Read after the click listeners are built, but they look up selectionMode only when
		// clicked, so they see this value.
		selectionMode = getIntent().getIntExtra("SELECTION_MODE", 0);

		selectLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutSelect);
		createLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutCreate);
		createLayout.setVisibility(LinearLayout.GONE);
		if (selectionMode != 1) // save dialog
		{
			showCreatePanel(cancelButton);
			fileNameEdit.setText("");
			fileNameEdit.requestFocus();
		}

		Button createButton = (Button) findViewById(R.id.fdButtonCreate);
		createButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					returnFile(new File(currentPath, fileNameEdit
							.getText().toString()));
				}
			});

		fileNameEdit.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event)
				{
					boolean handled = false;
					// The keyboard's Done action returns the typed name in the current directory,
					// as the Create button does.
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						returnFile(new File(currentPath, v.getText()
											.toString()));
						handled = true;
					}
					return handled;
				}
			});

		if (selectionMode != 1) // save dialog
		{
			showCreatePanel(cancelButton);

			// A missing DEFAULT_NAME leaves the field empty, and the cursor starts at the
			// beginning of any default name.
			String name = getIntent().getStringExtra("DEFAULT_NAME");

			if (name == null)
				name = "";

			fileNameEdit.setText(name);
			fileNameEdit.requestFocus();
			fileNameEdit.setSelection(0);
		}

		// Without START_PATH, browsing starts at ROOT, and navigateTo may still fall back from an
		// unlistable start path.
		String startPath = getIntent().getStringExtra("START_PATH");

		if (startPath != null)
			navigateTo(startPath);
		else
			navigateTo(ROOT);
	}

	private void returnFile(File file)
	{
		// The chosen path travels as the intent's action string, not as an extra, so callers read
		// it with getAction().
		setResult(RESULT_OK, getIntent().setAction(file.getPath()));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean result;

		// While below ROOT, back moves to parentPath and consumes the key; at ROOT the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			selectButton.setEnabled(false);

			if (!currentPath.equals(ROOT))
			{
				navigateTo(parentPath);
				result = true;
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}

		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Opens a name prompt for a new folder inside dir, with the keyboard forced open.
	 */
	public void showCreateFolderDialog(final String dir)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新建文件夹");

		// inflate View
		View view = LayoutInflater.from(this).inflate(R.layout.create_dialog_view, null);
		builder.setView(view);
		EditText createEditText = (EditText) view.findViewById(R.id.create_view_text);
		createEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// One CreateFolderTask serves both the OK button and the keyboard action.
		final CreateFolderTask hack = new CreateFolderTask(this, dir, 
			createEditText);

		builder.setPositiveButton("确定", new RunOnConfirmListener(this, hack));

		AlertDialog alertDialog = builder.show();
		alertDialog.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Attached after show() because the listener needs the created dialog.
		createEditText.setOnEditorActionListener(new EditorDoneListener(this, hack, alertDialog));
	}

	/**
	 * Builds a non-cancelable progress dialog and two follow-up objects tied to it and dir, and
	 * passes them to a PullRepoRunnable. Its run() is called directly, so it starts on the calling
	 * thread.
	 */
	public void syncGitFolder(final String dir)
	{
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		final FinishRefreshTask hack = new FinishRefreshTask(this, pd, dir);
		final DismissAndRefreshRunnable hack_end = 
			new DismissAndRefreshRunnable(this, pd, dir);
		PullRepoRunnable hack_run = new PullRepoRunnable(this, dir, hack, pd, hack_end);
		hack_run.run();
	}

	/**
	 * Asks for a repository address and a folder name. The OK button and the keyboard action on
	 * the name field both go through one CloneRepoRunnable. That runnable also receives a
	 * MakeDirRunnable and a DismissRunnable that share one non-cancelable progress dialog.
	 */
	public void showCreateGitFolderDialog(final String dir)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新建git同步文件夹");

		// inflate View
		final View view = LayoutInflater.from(this).inflate(R.layout.create_git_dialog_view, null);
		builder.setView(view);

		final EditText gitaddrEditText = (EditText) view.findViewById(R.id.create_git_addr);
		final EditText createEditText = (EditText) view.findViewById(R.id.create_git_text);
		createEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		final MakeDirRunnable hackgit = new MakeDirRunnable(this, pd, dir, 
			createEditText);
		final DismissRunnable hack_sync_end = 
			new DismissRunnable(this, pd);
		final CloneRepoRunnable hackinit = 
			new CloneRepoRunnable(this, pd, gitaddrEditText, dir, createEditText, hackgit, hack_sync_end);

		builder.setPositiveButton("确定", new RunDismissClickListener(this, hackinit));

		AlertDialog alertDialog = builder.show();
		alertDialog.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		createEditText.setOnEditorActionListener(new EditorSubmitListener(this, hackinit, alertDialog));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{

		// Pseudo-entries are checked first, since their markers are not real paths.
		if (((String) itemPaths.get(position)).equals("+C4DROIDNEW"))
		{
			showCreateFolderDialog(currentPath);
			return;
		}

		if (((String) itemPaths.get(position)).equals("+C4DROIDNEWGIT"))
		{
			showCreateGitFolderDialog(currentPath);
			return;
		}

		// Checked before the directory test, so any row whose path holds a .git entry, including
		// the "../" row, starts a sync instead of opening.
		if (new File((String) itemPaths.get(position) + "/.git").exists())
		{
			syncGitFolder((String) itemPaths.get(position));
			return;
		}

		File file = new File((String) itemPaths.get(position));
		if (file.isDirectory())
		{
			selectButton.setEnabled(false);

			// An unreadable directory may still be opened if it is one of rootPaths, because
			// listDirectory has fixed children for those; any other gets an alert with a no-op OK.
			if (!file.canRead())
			{
				boolean canAccess = false;
				for (String p : rootPaths)
				{
					if (file.getAbsolutePath().equals(p))
					{
						canAccess = true;
						break;
					}
				}
				if (!canAccess)
				{
					(new AlertDialog.Builder(this))
						.setTitle("[" + file.getName() + "] "
								  + getText(R.string.fdialog_cant_read_folder))
						.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
												int which)
							{
							}
						}).show();
					return;
				}
			}

			// Saves the clicked row under the directory being left, for navigateTo to restore on
			// the way back.
			scrollPositions.put(currentPath, position);
			navigateTo((String) itemPaths.get(position));
		}
		else
		{
			// A file click only selects: Select is enabled, and mode 0 copies the name into the
			// field.
			selectedFile = file;
			v.setSelected(true);
			selectButton.setEnabled(true);
			if (selectionMode == 0)
			{
				fileNameEdit.setText(file.getName());
			}
		}
	}

}
