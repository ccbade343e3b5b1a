/*
 * Static helpers that set up and drive an on-device compiler toolchain from an Android activity:
 * they resolve theme drawables, build shell-script and compiler-argument templates, detect and
 * install the toolchain, load native libraries and show the related dialogs. Toolchain detection
 * starts at getGccInstallLocation, which looks for a make binary internally and then externally;
 * getGccDir turns that result into a root path, and the Qt, SDL2, FLTK, debugger and dependency
 * lookups build their paths on it. The install flow runs promptInstall, then promptUpdate, then
 * showInstallDialog, whose button listeners lead on to runInstallTask. Shared state sits in static
 * fields: the drawable id cache, the cached su path, the native-library flag and the preference
 * version codes checked by checkPrefsVersion.
 */
package com.welveria.droida;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.system.Os;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveria.qtloader.QtLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * Holds no instance state; every member is static and most methods take the calling activity or
 * context for file paths, preferences and dialogs.
 */
public class  DialogUtils
{
	public static final String[] toolGlobs=new String[] {
			"tcc", "indent", "busybox", "bintools/*",
			"gcc/qt/bin/*", "gcc/bin/*", "gcc/debugger/*", "gcc/libexec/gcc/arm-linux-androideabi/8.2.0/*", "gcc/arm-linux-androideabi/bin/*",
			"gcc/libexec/gcc/aarch64-linux-android/8.2.0/*", "gcc/aarch64-linux-android/bin/*",
			"gcc/libexec/gcc/i686-linux-android/8.2.0/*", "gcc/i686-linux-android/bin/*" };
	/**
	 * Indexed by mode number as the trailing notes mark (0 ncurses, 1 SDL, 2 native app glue, 4
	 * SDL2); the empty slots 3 and 5 add no arguments.
	 */
	public static final String[] extraLinkerArgs = new String[]{"-I(c4droid:GCCROOT)(c4droid:PREFIX)/include/ncurses", //0 ncurses
			"-I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL -Wl,--no-undefined -shared", //1 SDL
			"-Wl,--start-group,--no-undefined -lnative_app_glue -llog -landroid -shared", //2 Native app glue
			"",
			"-I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL2 -Wl,--no-undefined -shared", //4 SDL2
			"",
			"-Wl,--no-undefined -shared",
			"-Wl,--no-undefined -shared",
			"-Wl,--no-undefined -shared"};

	/**
	 * Set by loadNativeLibs after its first load so later calls skip loading unless asked for a
	 * fresh load.
	 */
	public static boolean nativeLibsLoaded = false;

	/**
	 * This array and the two attribute-name arrays below are parallel, indexed 0 to 3 in the order
	 * select all, copy, cut, paste, matching the index passed to resolveActionModeDrawable.
	 */
	private static String selectModeDrawableNames[] = new String [] {
		"ic_menu_selectall_holo_dark",
		"ic_menu_copy_holo_dark",
		"ic_menu_cut_holo_dark",
		"ic_menu_paste_holo_dark"
	};
	private static String selectModeAttrNames[] = new String [] {
		"SelectionModeDrawables_actionModeSelectAllDrawable",
		"SelectionModeDrawables_actionModeCopyDrawable",
		"SelectionModeDrawables_actionModeCutDrawable",
		"SelectionModeDrawables_actionModePasteDrawable"
	};

	private static String themeAttrNames[] = new String [] {
		"Theme_actionModeSelectAllDrawable",
		"Theme_actionModeCopyDrawable",
		"Theme_actionModeCutDrawable",
		"Theme_actionModePasteDrawable"
	};

	/**
	 * Six slots, one per drawable index 0 to 5; a value of 0 means not yet resolved, so a lookup
	 * that stores 0 is simply retried on the next call.
	 */
	private static int drawableIdCache[] = new int[6];

	/**
	 * Compared by checkPrefsVersion with the value stored in preferences; raising either code
	 * makes the next check rewrite that group of defaults.
	 */
	public static int prefsCheckCode = 7;
	public static int prefsCheckCodeExtra1 = 1;

	/**
	 * Gates scheduleUpdateCheck; while false no delayed check is posted.
	 */
	public static boolean autoUpdateCheck = false;
	// Set when the user leaves for the market page, so the pending step resumes on return.
	public static boolean pendingResume = false;

	/**
	 * Returns a drawable resource id for action-mode icon index i (0 select all, 1 copy, 2 cut, 3
	 * paste, 4 undo, 5 redo), trying in turn the public theme attributes, the internal Theme
	 * styleable, the internal SelectionModeDrawables styleable, the internal drawable names and
	 * finally the app's bundled drawables. Indexes 4 and 5 have no entry in the name arrays, so
	 * those lookups throw, are caught, and fall through to the bundled undo and redo icons.
	 */
	public static final int resolveActionModeDrawable(Activity context, int i)
	{
		if(drawableIdCache[i] != 0)
		{
			return drawableIdCache[i];
		}

		try
		{
			// The public attributes only exist from API 14; a nonzero id found here is returned
			// without being stored in the cache, so this query runs again on each call.
			if(Build.VERSION.SDK_INT >= 14)
			{
				int[] attrs =  new int[] {android.R.attr.actionModeSelectAllDrawable, android.R.attr.actionModeCopyDrawable,
					android.R.attr.actionModeCutDrawable, android.R.attr.actionModePasteDrawable};
				TypedArray a = context.obtainStyledAttributes(attrs);
				int rid = a.getResourceId(i, 0);
				if(rid != 0)
				{
					return rid;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// The internal styleable and attribute index are reached by reflection, so on a
			// platform without these fields an exception is thrown and caught, moving on to the
			// next strategy.
			TypedArray a = context.obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable").getField("Theme").get(null));
			int rid = a.getResourceId(Class.forName("android.R$styleable").getField(themeAttrNames[i]).getInt(null), 0);
			a.recycle();
			drawableIdCache[i] = rid;
			return drawableIdCache[i];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			TypedArray a = context.obtainStyledAttributes((int[]) Class.forName("com.android.internal.R$styleable").getField("SelectionModeDrawables").get(null));
			int rid = a.getResourceId(Class.forName("android.R$styleable").getField(selectModeAttrNames[i]).getInt(null), 0);
			a.recycle();
			drawableIdCache[i] = rid;
			return drawableIdCache[i];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			drawableIdCache[i] = Class.forName("com.android.internal.R$drawable").getField(selectModeDrawableNames[i]).getInt(null);
			return drawableIdCache[i];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Last resort, reached once every reflective lookup has failed; the app's own copies
		// always exist, so a nonzero id is cached here.
		switch(i)
		{
		case 0:
			drawableIdCache[i] = R.drawable.ic_menu_selectall_holo_dark;
			break;
		case 1:
			drawableIdCache[i] = R.drawable.ic_menu_copy_holo_dark;
			break;
		case 2:
			drawableIdCache[i] = R.drawable.ic_menu_cut_holo_dark;
			break;
		case 3:
			drawableIdCache[i] = R.drawable.ic_menu_paste_holo_dark;
			break;
		case 4:
			drawableIdCache[i] = R.drawable.ic_menu_undo;
			break;
		case 5:
			drawableIdCache[i] = R.drawable.ic_menu_redo;
			break;
		}
		return drawableIdCache[i];
	}


	/**
	 * Runs "pidof" through the files-directory busybox shell and parses the trimmed output as one
	 * number; no match or several pids such as "123 456" fail to parse and give -1.
	 */
	public static final int findPid(Activity context, String procName, boolean nativeExec)
	{
		String s = new ProcessRunner(context, DialogUtils.getFilesDirPath(context) + "busybox sh",
				"pidof "+procName+"\nexit\n",
				DialogUtils.getFilesDirPath(context), nativeExec).getOutput().trim();
		int pid = -1;
		try
		{
			pid = Integer.parseInt(s);
		} catch(Exception e) {}
		return pid;
	}


	//0: not installed, 1: outdated, 2: up to date
	public static int getGccPluginState(boolean skipCheck, Activity context) {
		int state = 2;
		if(!skipCheck) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo("com.example.gcc4droia", 0);
				if(!pi.versionName.equals("8.2.0"))
					state = 1;
			} catch (Exception e) {
				state = 0;
			}
		}
		return state;
	}

	/**
	 * Returns a template whose parenthesised tokens are left unexpanded; it puts the toolchain bin
	 * directories ahead of the existing PATH and sets CC, CXX and SHELL before changing into the
	 * current source directory.
	 */
	public static final String getCompilerEnvScript()
	{
		return "export PATH=/busybox-virtual:(c4droid:DATADIR):(c4droid:GCCROOT)bin:(c4droid:GCCROOT)(c4droid:PREFIX)/bin/:$PATH\n" +
			"export CC=\"(c4droid:PREFIX)-gcc (c4droid:PIE) (c4droid:MAKEMODEARGS)\"\n" +
			"export CXX=\"(c4droid:PREFIX)-g++ (c4droid:PIE) (c4droid:MAKEMODEARGS)\"\n" +
			"export SHELL=\"(c4droid:DATADIR)sh\"\n" +
			"cd (c4droid:CURSRCDIR)";
	}


	/**
	 * Only compile modes 0 and 5 get "-pie", and only above API 19; for example mode 0 on API 21
	 * gives "-pie" while the same mode on API 19 or mode 1 on any API gives "".
	 */
	public static final String getPieFlag(int compileMode)
	{
		if(compileMode == 0 || compileMode == 5) return  Build.VERSION.SDK_INT > 19 ? "-pie" : "";
		return "";
	}


	/**
	 * Joins lines with '\n' and drops the last one, so a stream holding "a\r\nb\n" becomes "a\nb";
	 * on an IOException whatever was read so far is returned.
	 */
	public static final String readStream(InputStream stream)
	{

		StringBuilder src = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			String line;

			while ((line = reader.readLine()) != null) {
				src.append(line);
				src.append('\n');
			}
			reader.close();

			if(src.length() != 0)
				src.deleteCharAt(src.length()-1);
		}
		catch(IOException e){}
		return src.toString();
	}


	public static final String fixQmakeSpec(String s)
	{
		if(s != null && s.equals("export PATH=(c4droid:GCCROOT)qt/bin/:$PATH\nqmake -spec android-g++"))
			return "export PATH=(c4droid:GCCROOT)qt/bin/:$PATH\nqmake -spec android-g++";
		else
			return s;
	}


	/**
	 * The signum of 1 keeps the value non-negative, and the width of two digits per byte keeps
	 * leading zeros, so {0x0A, 0xFF} gives "0AFF" rather than "AFF".
	 */
	public static final String toHex(byte[] bytes)
	{
		BigInteger bi = new BigInteger(1, bytes);
		return String.format("%0" + (bytes.length<<1) + "X", bi);
	}

	/**
	 * Picks Material on API 21 and later, Holo on 11 to 20 and the pre-Holo themes below that,
	 * with theme index 0 for dark and 1 for light; any other index leaves the theme unchanged. The
	 * platform applies setTheme only to views inflated afterwards, so this must run before the
	 * activity's content is set.
	 */
	@SuppressLint("NewApi") public static final void applyTheme(Activity context)
	{
		int theme = CCompilerMain.themeIndex;
		if(isHoneycombOrLater())
		{
			if(Build.VERSION.SDK_INT >= 21 ) //Android 5
			{
				if(theme == 0) {
					context.setTheme(android.R.style.Theme_Material);
					try {
						// Setting the application context's theme too is best effort; a failure
						// there is ignored because the activity theme is already applied.
						context.getApplicationContext().setTheme(android.R.style.Theme_Material);
					} catch(Exception e) {}
				}
				if(theme == 1) {
					context.setTheme(android.R.style.Theme_Material_Light);
					try {
						context.getApplicationContext().setTheme(android.R.style.Theme_Material_Light);
					} catch(Exception e) {}
				}
				// Runs on API 21 and later for every theme index.
				context.getActionBar().setElevation(0);
			}
			else {
				if(theme == 0) {
					context.setTheme(android.R.style.Theme_Holo);
					try {
						context.getApplicationContext().setTheme(android.R.style.Theme_Holo);
					} catch(Exception e) {}
				}
				if(theme == 1) {
					context.setTheme(android.R.style.Theme_Holo_Light);
					try {
						context.getApplicationContext().setTheme(android.R.style.Theme_Holo_Light);
					} catch(Exception e) {}
				}
			}
		}
		else {
			if(theme == 0) {
				context.setTheme(android.R.style.Theme_Black);
				try {
					context.getApplicationContext().setTheme(android.R.style.Theme_Black);
				} catch(Exception e) {}
			}
			if(theme == 1) {
				context.setTheme(android.R.style.Theme_Light);
				try {
					context.getApplicationContext().setTheme(android.R.style.Theme_Light);
				} catch(Exception e) {}
			}
		}
	}

	@SuppressLint("NewApi")
	public static void showInstallDialog(final Activity context, final Handler h) {
		AlertDialog.Builder dialog;
		if(Build.VERSION.SDK_INT < 21) {
			dialog = new AlertDialog.Builder(context);
		}
		else if(CCompilerMain.themeIndex==1) {
			dialog = new AlertDialog.Builder(context, R.style.CustomLollipopDialogStyle_Light);
		}
		else if(CCompilerMain.themeIndex==0) {
			dialog = new AlertDialog.Builder(context, R.style.CustomLollipopDialogStyle);
		}
		else if(Build.VERSION.SDK_INT >= 22) {
			boolean theme_is_dark = false;
			try {
				TypedValue tv = new TypedValue();
				context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, tv, true);
				theme_is_dark = tv.resourceId == android.R.style.Theme_Material_Dialog_Alert ||
								tv.resourceId == android.R.style.Theme_DeviceDefault_Dialog_Alert;
			} catch(Exception ex) {}
			if(theme_is_dark) {
				dialog = new AlertDialog.Builder(context, R.style.CustomLollipopDialogStyle_DD_Dark);
			}
			else {
				dialog = new AlertDialog.Builder(context, R.style.CustomLollipopDialogStyle_DD);
			}
		}
		else {
			dialog = new AlertDialog.Builder(context, R.style.CustomLollipopDialogStyle);
		}
		dialog.setTitle("GCC已准备好安装。选择安装内容：");
		LayoutInflater inf = LayoutInflater.from(context);
		View v = inf.inflate(R.layout.gcc_install, null);
		dialog.setView(v);
		CheckBox cb_dbgr = (CheckBox) v.findViewById(R.id.cb_instdbgr);
		cb_dbgr.setChecked(true);
		CheckBox cb_sdl2 = (CheckBox) v.findViewById(R.id.cb_instsdl2);
		cb_sdl2.setChecked(true);
		CheckBox cb_saf = (CheckBox) v.findViewById(R.id.cb_instsaf);
		cb_saf.setChecked(true);
		CheckBox cb_qt = (CheckBox) v.findViewById(R.id.cb_instqt);
		cb_qt.setChecked(true);
		CheckBox cb_examples = (CheckBox) v.findViewById(R.id.cb_instexamples);
		cb_examples.setChecked(false);
		// The examples box starts unchecked and has its own change listener, unlike the other
		// options, which start checked.
		cb_examples.setOnCheckedChangeListener(new ExamplesCheckChangeListener(context));
		dialog.setNeutralButton("内部安装(推荐)", new CompileOptionsConfirmListener(context, h, cb_qt, cb_examples, cb_sdl2, cb_saf, cb_dbgr));
		dialog.setPositiveButton("[Root] 外部安装", new RootCompileConfirmListener(context, h, cb_qt, cb_examples, cb_sdl2, cb_saf, cb_dbgr));
		dialog.setNegativeButton("不安装", new DontNotifyDialogListener(context));
		AlertDialog ad = dialog.create();
		// The free-space check runs only when the toolchain is not already installed internally;
		// it compares the free bytes of the data partition with 100,000,000, and any exception
		// leaves the internal option enabled.
		long freeDataMB=0;
		boolean isEnoughMemory = true;
		try {
			if(DialogUtils.getGccInstallLocation(context) == 1) {
				isEnoughMemory = true; // already installed internally
			}
			else {
				freeDataMB = DialogUtils.getAvailableDataBytes();
				isEnoughMemory = freeDataMB > 100000000; // they should at least have 100mb free
			}
		} catch(Exception ex) {}
		if(!isEnoughMemory)
		{
			// Setting a button after create replaces the neutral button's label and listener, so a
			// low-space device gets a message instead of an internal install.
			ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Internal (disabled)", new LowMemoryMessageListener(context));
		}
		ad.show();
	}

	public static void runInstallTask(Activity context, final Handler h, int gccLocation, boolean qt, boolean examples, boolean sdl2, boolean saf, boolean debugger) {
		// Starts the installer as an async task; the handler and option flags are handed to it as
		// given.
		new ToolchainInstaller(context, h, gccLocation, qt, examples, sdl2, saf, debugger).execute(null, null, null);
	}

	/**
	 * Uses the platform symlink call from API 21 and the ExecCommand helper before that; failures
	 * are only printed, so callers cannot tell whether the link exists.
	 */
	public static void createSymlink(Activity context, String from, String to) {
		try
		{
			if(Build.VERSION.SDK_INT >= 21)
				Os.symlink(from, to);
			else
				ExecCommand.symlink(from, to);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The "nativeexec" preference, true by default, picks which terminal library variant loads; it
	 * is loaded before the second library, and a fresh load repeats both even when already loaded.
	 */
	public static void loadNativeLibs(Activity context, boolean freshload)
	{
		if(!nativeLibsLoaded || freshload)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if(pref.getBoolean("nativeexec", true))
				DialogUtils.loadLibraryWithFallback(context, "term4c_dirty");
			else
				DialogUtils.loadLibraryWithFallback(context, "term4c");
			DialogUtils.loadLibraryWithFallback(context, "c4droid");
			nativeLibsLoaded = true;
		}
	}

	/**
	 * Removes a directory tree depth first, since a directory can only be deleted once its entries
	 * are gone.
	 */
	public static void deleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			String[] files = fileOrDirectory.list();
			for (int i=0; i<files.length; i++)
			{
				File f = new File(fileOrDirectory, files[i]);
				if(f.isDirectory())
					deleteRecursive(f);
				else
					f.delete();
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * Writes the version marker "14" both to the app files directory and to srcDir, which must end
	 * with a separator because the file name is appended directly; write errors are ignored.
	 */
	public static void writeVersionFiles(Activity context, String srcDir)
	{
		try
		{
			FileWriter fw = new FileWriter(DialogUtils.getFilesDirPath(context) + "c4droid_version");
			fw.write("14");
			fw.flush();
			fw.close();
			fw = new FileWriter(srcDir + "c4droid_version");
			fw.write("14");
			fw.flush();
			fw.close();
		}
		catch(Exception e) {}
	}

	/**
	 * True only when both marker files exist and their first line is "14"; a missing or empty file
	 * throws and is reported as false.
	 */
	public static boolean isVersionMatch(Activity context, String srcDir)
	{
		try
		{
			String onDevice = DialogUtils.getFilesDirPath(context) + "c4droid_version";
			BufferedReader text = new BufferedReader(new FileReader(onDevice));
			String code = text.readLine();
			text.close();
			if(code.equals("14"))
			{
				onDevice = srcDir + "c4droid_version";
				text = new BufferedReader(new FileReader(onDevice));
				code = text.readLine();
				text.close();
				if(code.equals("14"))
					return true;
				else
					return false;
			}
			else
				return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Cache filled by findSuPath; it stays null while no su binary has been found.
	 */
	public static String suPath = null;

	/**
	 * Masks the size bits of the screen layout, so both large and extra-large configurations count
	 * as large.
	 */
	public static boolean isLargeScreen(Context context)
	{
		try
		{
			return (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
				>=Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		catch(Exception e) {}
		return false;
	}

	/**
	 * False when no toolchain is installed, since getGccDir then gives null; otherwise tests for
	 * the debugger binary under the toolchain root.
	 */
	public static boolean hasDebugger(Context context)
	{
		String dir = getGccDir(context);
		if(dir == null) return false;
		return (new File(dir+"debugger/gdb")).exists();
	}


	/**
	 * Only the press of Enter matches, so the matching release does not fire the action a second
	 * time.
	 */
	public static final boolean isEnterKeyDown(final KeyEvent event)
	{
		return event != null &&
			(event.getAction()==KeyEvent.ACTION_DOWN) && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER);
	}

	/**
	 * Narrows the dependency names from listDepNames to those mentioned in the project's text: the
	 * editor text for project type 0, and for type 1 the Makefile or makefile, or, when that text
	 * lacks "-lQt5Core", the build-log lines containing ".so". Matching is by substring, and if
	 * nothing matches, or the project type is neither 0 nor 1, the full list comes back; for
	 * example names {"Qt5Core", "Qt5Gui"} against text holding only "-lQt5Core" give {"Qt5Core"}.
	 */
	public static final String[] getLinkedLibs(final CCompilerMain context)
	{
		String allLibs[] = listDepNames(context);
		StringBuilder src = new StringBuilder();
		switch(context.getProjectType())
		{
		case 0:
			src.append(context.getEditorText());
			break;
		case 1:
			try
			{
				// The capitalised "Makefile" is tried before "makefile"; with neither present the
				// full list is returned without filtering.
				String mfname = new File(context.currentFilePath).getParent() + "/Makefile";
				if(!new File(mfname).exists())
					mfname = new File(context.currentFilePath).getParent() + "/makefile";
				if(!new File(mfname).exists())
					return allLibs;

				BufferedReader reader = new BufferedReader(new FileReader(mfname));

				String line;

				while ((line = reader.readLine()) != null) {
					src.append(line);
					src.append('\n');
				}
				reader.close();
			}
			catch(IOException e){}
			if(src.toString().contains("-lQt5Core"))
				break;

			// A fresh builder replaces the Makefile text so only build-log lines naming shared
			// objects are searched; a log read failure leaves it empty, which keeps the full list.
			try
			{
				src = new StringBuilder();
				File f = new File(context.buildLogPath);
				BufferedReader reader = new BufferedReader(new FileReader(f));

				String line;

				while ((line = reader.readLine()) != null) {
					if(line.contains(".so")) {
						src.append(line);
						src.append('\n');
					}
				}
				reader.close();
			}
			catch(Exception e){ src = new StringBuilder(); }

		}
		ArrayList<String> out = new ArrayList<String>();
		for(String lib: allLibs)
		{
			if(src.toString().contains(lib))
				out.add(lib);
		}
		allLibs = out.size() == 0 ? allLibs : out.toArray(new String[]{});
		return allLibs;
	}

	/**
	 * Returns an unexpanded configure-and-make template that gives every source file the current
	 * time, configures a static-only cross build out of tree in the build directory, then builds
	 * and installs into the toolchain prefix.
	 */
	public static final String getBuildEnvScript()
	{
		return
"export PATH=/busybox-virtual:(c4droid:DATADIR):(c4droid:GCCROOT)bin:(c4droid:GCCROOT)(c4droid:PREFIX)/bin/:$PATH\n" +
"export CFLAGS=\"-Os -s (c4droid:PIE)\"\n" +
"export CXXFLAGS=\"-Os -s (c4droid:PIE)\"\n" +
"export SHELL=\"(c4droid:DATADIR)sh\"\n" +
"export CONFIG_SHELL=\"sh\"\n" +
"export PKG_CONFIG_PATH=(c4droid:GCCROOT)(c4droid:PREFIX)/lib/pkgconfig\n"+
"cd (c4droid:CURSRCDIR)\n"+
"find . -exec touch {} \\;\n"+
"cd (c4droid:BUILDDIR)\n" +
"(c4droid:CURSRCDIR)/configure --host=(c4droid:PREFIX) --prefix=(c4droid:GCCROOT)(c4droid:PREFIX) CFLAGS=\"$CFLAGS\" CXXFLAGS=\"$CXXFLAGS\" --build=i686-linux --disable-shared --enable-static\n" +
"make SHELL=\"$SHELL\"\n" +
"make install SHELL=\"$SHELL\"";
	}

	/**
	 * Same line joining as readStream, without the final newline; on an IOException the text read
	 * so far is returned.
	 */
	public static final String readFileText(File f)
	{
		StringBuilder src = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(f));

			String line;

			while ((line = reader.readLine()) != null) {
				src.append(line);
				src.append('\n');
			}

			reader.close();
			if(src.length() != 0)
				src.deleteCharAt(src.length()-1);
		}
		catch(IOException e)
		{
			return src.toString();
		}
		return src.toString();
	}

	public static final String replaceNbsp(String text)
	{
		StringBuilder str=new StringBuilder(text);
		for(int i=0;i<str.length();i++)
		{
			if(str.charAt(i)==0xA0)
				str.setCharAt(i,' ');
		}
		return str.toString();
	}

	/**
	 * Checks two stored version codes separately; a missing code reads as 0, so a first run also
	 * rewrites the defaults. The erase toast appears only when the group's setting already
	 * existed, which keeps a fresh install silent.
	 */
	public static final void checkPrefsVersion(Activity context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int check = preferences.getInt("prefs_check_code", 0);
		if(check != DialogUtils.prefsCheckCode)
		{
			String str = preferences.getString("gcc_args", null);
			if(str != null)
			{
				DialogUtils.showLongToast(context, "Settings have been erased due to update.");
			}
			DialogUtils.saveDefaultArgs(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("prefs_check_code", DialogUtils.prefsCheckCode);
			// commit writes synchronously, so the new code is stored before the activity carries
			// on.
			editor.commit();
		}
		check = preferences.getInt("prefs_check_code_extra1", 0);
		if(check != DialogUtils.prefsCheckCodeExtra1)
		{
			String str = preferences.getString("runterm_autorun", null);
			if(str != null)
			{
				DialogUtils.showLongToast(context, "Settings have been erased due to update.");
			}
			DialogUtils.saveTermDefaults(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("prefs_check_code_extra1", DialogUtils.prefsCheckCodeExtra1);
			editor.commit();
		}
	}

	/**
	 * Posts the check with a 500 ms delay only when automatic checks are on and the installed
	 * plugin is not current (state 2).
	 */
	public static final void scheduleUpdateCheck(final Activity context, final Handler h)
	{
		if(autoUpdateCheck && DialogUtils.getPluginState(context) != 2)
			h.postDelayed(new UpdateCheckRunnable(context, h), 500);
	}


	/**
	 * Copies the bundled busybox to external storage, asks su to remount the storage with exec
	 * allowed, then runs the copy with the system shell. The result is true only when the run's
	 * error output contains "applet not found", which the copied binary prints when started under
	 * a name that is not one of its applets, showing it could execute there.
	 */
	public static boolean installBusybox(Activity context)
	{
		String externalTemp = "";
		boolean res = false;
		try
		{
			externalTemp = DialogUtils.getExternalStoragePath()+"c4droid_bbtemp";
			FileOutputStream fos=new FileOutputStream(externalTemp);
			FileInputStream fss=new FileInputStream(DialogUtils.getFilesDirPath(context)+"busybox");
			ApkBuilder.copyStream(fss, fos);
			fos.flush();
			fos.close();
			fss.close();
			// Several device and mount-point combinations are tried in one su session; those that
			// do not apply fail without stopping the script, and the output is not checked.
			new ProcessRunner(context, "su",
					"mount -o remount,rw,exec -t vfat /dev/block/vold/179:0 /mnt/sdcard\n" +
					"mount -o remount,rw,exec -t vfat /dev/block/vold/179:1 /mnt/sdcard\n" +
					"mount -o remount,rw,exec -t vfat /dev/block/vold/179:0 /sdcard\n" +
					"mount -o remount,rw,exec -t vfat /dev/block/vold/179:1 /sdcard\n" +
					"mount -o remount,rw,exec /mnt/sdcard\n" +
					"mount -o remount,rw,exec /sdcard\n\n" +
					"exit\n",
					DialogUtils.getFilesDirPath(context), PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nativeexec", true));
			ProcessRunner runner = new ProcessRunner(context, "/system/bin/sh", externalTemp+"\n"+
					"exit\n",
					DialogUtils.getFilesDirPath(context),
					PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nativeexec", true));
			res = runner.getError().contains("applet not found");
		}
		catch(Exception e){}
		(new File(externalTemp)).delete();
		return res;
	}


	/**
	 * Compares the hash code of the first signing certificate with a fixed value; if the package
	 * or its signatures cannot be read, the check passes.
	 */
	public static boolean isSignatureValid(Context mContext)
	{
		try
		{
		    Signature[] sigs = mContext.getPackageManager().getPackageInfo(
		            mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return sigs[0].hashCode() == 1138248027;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		    return true;
		}
		catch (Exception e)
		{
			return true;
		}
	}


	/**
	 * Stores the default command and argument templates for the plain C and C++ compilers and for
	 * each supported library, replacing any user edits; checkPrefsVersion calls it when the main
	 * version code changes.
	 */
	public static final void saveDefaultArgs(Context context)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("gcc_args", getGccCommand());
        editor.putString("gplusplus_args", getGppCommand());
        editor.putString("sdl_args", "-lSDL_image -lSDL_net -lSDL_ttf -lSDL_mixer -lSDL -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL -Wl,--no-undefined -shared");
        editor.putString("sdl2_args", "-lSDL2_image -lSDL2_net -lSDL2_ttf -lSDL2_mixer -lSDL2_test -lSDL2 -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL2 -Wl,--no-undefined -shared");
        editor.putString("qt_args", "-L(c4droid:QTLIBPATH) -lQt5Core -lQt5Gui -lQt5Widgets -I(c4droid:GCCROOT)qt/include -I(c4droid:GCCROOT)qt/include/QtCore -I(c4droid:GCCROOT)qt/include/QtGui -I(c4droid:GCCROOT)qt/include/QtWidgets -Wl,--no-undefined -shared");
        editor.putString("na_args", "(c4droid:GCCROOT)(c4droid:PREFIX)/include/android_native_app_glue.c -landroid -lEGL -lGLESv1_CM -lGLESv2 -Wl,--no-undefined -shared");
		editor.putString("def_args", "(c4droid:PIE) -lncursesw -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/ncursesw -Wl,-allow-shlib-undefined");
	editor.putString("sfml_args", "-lsfml-graphics -lsfml-window -lsfml-audio -lsfml-network -lsfml-system -Wl,--no-undefined -shared");
		editor.putString("fltk_args", "-lfltk_images -lfltk_forms -lfltk -Wl,--no-undefined -shared");
		editor.putString("alleg_args", "-lallegro_main -lallegro_image -lallegro_primitives -lallegro_color -lallegro_memfile -lallegro_font -lallegro_ttf -lallegro_acodec -lallegro_audio -lallegro -Wl,--no-undefined -shared");
        editor.commit();
	}


	/**
	 * Stores the default terminal start-up script and shell command; unlike the build templates,
	 * its PATH also includes the debugger directory and it sets HOME and LD_LIBRARY_PATH.
	 */
	public static final void saveTermDefaults(Context context)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("runterm_autorun",
					"export PATH=/busybox-virtual:(c4droid:DATADIR):(c4droid:GCCROOT)bin:(c4droid:GCCROOT)debugger:(c4droid:GCCROOT)(c4droid:PREFIX)/bin/:$PATH\n" +
					"export HOME=(c4droid:DATADIR)\n" +
					"export LD_LIBRARY_PATH=(c4droid:GCCROOT)lib64\n" +
					"export CFLAGS=\"-Os -s (c4droid:PIE)\"\n" +
					"export CXXFLAGS=\"-Os -s (c4droid:PIE)\"\n" +
					"export SHELL=\"(c4droid:DATADIR)sh\"\n" +
					"export CONFIG_SHELL=\"sh\"\n" +
					"export PKG_CONFIG_PATH=(c4droid:GCCROOT)(c4droid:PREFIX)/lib/pkgconfig\n"+
					"cd (c4droid:CURSRCDIR)"
					);
		editor.putString("runterm_shell", "(c4droid:DATADIR)sh -");
        editor.commit();
	}


	/**
	 * Both factors are widened to long before multiplying, since 4096-byte blocks times 1,000,000
	 * free blocks gives 4,096,000,000, beyond the int range.
	 */
	public static final long getAvailableDataBytes()
	{
		StatFs data_stat = new StatFs(Environment.getDataDirectory().getPath());

		return ((long)data_stat.getBlockSize())
			* ((long) data_stat.getAvailableBlocks());
	}


	/**
	 * Compiles as C99 from the toolchain's temp directory with TEMP pointing there; the
	 * parenthesised tokens stay in the string for later substitution.
	 */
	public static final String getGccCommand()
	{
		return  "cd (c4droid:GCCROOT)tmpdir\n" +
				"export TEMP=(c4droid:GCCROOT)tmpdir\n" +
				"(c4droid:GCCROOT)bin/(c4droid:PREFIX)-gcc (c4droid:SRC) -lm -ldl -llog -lz -I(c4droid:CURSRCDIR) -std=c99 -Wfatal-errors (c4droid:MODEARGS) -o (c4droid:BIN)\n" +
				"(c4droid:ERROUT)"
				;
	}

	/**
	 * Same as getGccCommand except for the g++ driver and the C++14 standard.
	 */
	public static final String getGppCommand()
	{
		return  "cd (c4droid:GCCROOT)tmpdir\n" +
				"export TEMP=(c4droid:GCCROOT)tmpdir\n" +
				"(c4droid:GCCROOT)bin/(c4droid:PREFIX)-g++ (c4droid:SRC) -lm -ldl -llog -lz -I(c4droid:CURSRCDIR) -std=c++14 -Wfatal-errors (c4droid:MODEARGS) -o (c4droid:BIN)\n" +
				"(c4droid:ERROUT)"
				;
	}

	/**
	 * A current plugin package (state 2) goes straight on to promptUpdate; otherwise the wording
	 * depends on whether any toolchain files are present, and confirming hands the handler to the
	 * install listener.
	 */
	public static final void promptInstall(final Activity context, final Handler h)
	{
		if(DialogUtils.getGccPluginState(false, context) == 2)
		{
			promptUpdate(context, h);
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if(DialogUtils.getPluginState(context) == 0) {
			dialog.setTitle("你要安装GCC编译器插件吗？");
			dialog.setMessage("你可以稍后在设置菜单里安装");
		}
		else {
			dialog.setTitle("你要更新GCC吗？");
			dialog.setMessage("警告：没有更新它将无法工作。");
		}
		dialog.setPositiveButton("安装", new DialogActionClickListener(context, h));
		dialog.setNegativeButton("取消", new DontNotifyCancelListener(context));
		dialog.show();
	}

	/**
	 * When the plugin package is current the install options dialog opens directly; otherwise a
	 * dialog offers the market link, with a message chosen by whether the package is missing or
	 * outdated.
	 */
	public static final void promptUpdate(final Activity context, final Handler h)
	{
		int state = DialogUtils.getGccPluginState(false, context);
		if(state == 2)
		{
			showInstallDialog(context, h);
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if(state == 0)
			dialog.setMessage("Google商店已经失效，你需要去贴吧下载链接里安装GCC");
		else
			dialog.setMessage("You need to update GCC for C4droid from Google Play, proceed?");
		dialog.setPositiveButton("确定", new MarketLinkClickListener(context));
		dialog.setNegativeButton("确定", new CancelDialogListener());
		dialog.show();
	}

	/**
	 * Hands the file to the system package installer; the new-task flag lets the installer start
	 * as its own task.
	 */
	public static void installApk(Activity context, String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static final String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	}
	public static final String getFilesDirPath(Activity context)
	{
		return context.getFilesDir().getAbsolutePath()+"/";
	}

	/**
	 * Below API 8 the per-app external directory is built by hand from the external storage root;
	 * later APIs ask the platform for it.
	 */
	public static final String getExternalFilesPath(Context context)
	{
		return Build.VERSION.SDK_INT < 8 ? (getExternalStoragePath()+"Android/data/com.welveria.droida/files/") : (context.getExternalFilesDir(null)+"/");
	}

	/**
	 * Detects the install by the presence of the make binary, checking the internal files
	 * directory first, so an internal copy wins when both exist: 1 internal, 2 external, 0 none.
	 */
	public static final int getGccInstallLocation(Context context) {
		String dir = context.getFilesDir().getAbsolutePath()+"/"+"gcc/bin/make";
		if(new File(dir).exists()) return 1;
		String exPath = getExternalFilesPath(context);
		dir = exPath+"gcc/bin/make";
		if(new File(dir).exists()) return 2;
		return 0;
	}

	/**
	 * Gives the toolchain root with a trailing separator for locations 1 and 2, or null when
	 * nothing is installed.
	 */
	public static final String getGccDir(Context context) {
		String dir = null;
		switch(getGccInstallLocation(context)) {
			case 1:
				dir = context.getFilesDir().getAbsolutePath()+"/"+"gcc/";
				break;
			case 2:
				dir = getExternalFilesPath(context)+"gcc/";
				break;
		}
		return dir;
	}

	public static final QtLoader createPluginInfo(Activity context)
	{
		// The architecture argument is 1 when ExecCommand reports code 2 or higher and 0
		// otherwise, and the Qt directory is derived from the toolchain root.
		return new QtLoader(context, "5.11", 5111,
				ExecCommand.getarch() >= 2 ? 1 : 0,
				true,
				getQtDir(context)
		);
	}

	public static boolean isHoneycombOrLater()
	{
		return Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * Maps architecture codes 0, 1 and 2 to the ARM, x86 and ARM64 target triples; any other code
	 * gives null.
	 */
	public static String getArchTriple()
	{
		return ExecCommand.getarch() == 0 ? "arm-linux-androideabi"
				: ExecCommand.getarch() == 1 ? "i686-linux-android"
				: ExecCommand.getarch() == 2 ? "aarch64-linux-android" : null;
	}

	/**
	 * An empty message shows nothing; otherwise the dialog closes on a long press of the text, a
	 * tap on the view or the scroll area, a key handled by the key listener, or a touch outside
	 * it.
	 */
	public static final void showErrorMessage(Activity context, String error)
	{
		if("".equals(error))
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inf = LayoutInflater.from(context);
		View v = inf.inflate(R.layout.error_message, null);
		builder.setView(v);
		TextView errBox = (TextView) v.findViewById(R.id.err_message_tv);
		final AlertDialog dialog = builder.create();
		errBox.setText(error);
		errBox.setOnLongClickListener(new DismissOnLongClickListener(dialog));
		v.setOnClickListener(new DismissViewClickListener(dialog));
		// The variable is reused to point at the scroll view so a tap on it also dismisses the
		// dialog.
		v = (ScrollView) v.findViewById(R.id.err_message_sv);
		v.setOnClickListener(new DismissButtonClickListener(dialog));
		dialog.setOnKeyListener(new DismissOnKeyListener(dialog));
		errBox.requestFocus();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static final void showShortToast(final Activity context, final String txt)
	{
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	}

	public static final void showLongToast(final Activity context, final String txt)
	{
		Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
	}

	@SuppressLint("NewApi")
	public static void makeExecutable(Activity context, String const_fname)
	{
		File f = new File(const_fname);
		if(!f.exists()) return;
		ExecCommand.chmodOrReport(context, const_fname);
		if(Build.VERSION.SDK_INT >= 9)
		{
			f.setExecutable(true, false);
			// only the owner may write it
			f.setWritable(false, false);
			// The owner write bit is granted again after the earlier call cleared write access for
			// every user.
			f.setWritable(true);
		}
	}

	public static final void createAllSymlinks(Activity context)
	{
		for(int j = 0; j < toolGlobs.length; ++j) {
			String glob = toolGlobs[j];
			if(glob.endsWith("*")) {
				File d = new File(DialogUtils.getFilesDirPath(context)+glob.substring(0, glob.length() - 2));
				try {
					d = d.getCanonicalFile();
				} catch(Exception ex) {
					if(d.exists())
						ex.printStackTrace();
				}
				// Globs whose directory is missing, such as target triples for other
				// architectures, are skipped here.
				if(!d.isDirectory()) continue;
				File[] list = d.listFiles();
				for(File x : list) {
					makeExecutable(context, x.getAbsolutePath());
				}
			}
			else {
				DialogUtils.makeExecutable(context, DialogUtils.getFilesDirPath(context)+glob);
			}
		}
	}

	/**
	 * Tries the normal library load first and, on success, deletes any copy earlier extracted to
	 * the files directory. On an UnsatisfiedLinkError it takes lib<name>.so from the APK's lib
	 * folder for the running architecture, writes it into the files directory unless a copy is
	 * already there, and loads it by full path; a failure there is only logged.
	 */
	public static final void loadLibraryWithFallback(Activity context, String name)
	{
		try
		{
			System.loadLibrary(name);
			String filename ="lib"+name+".so";
			String target = DialogUtils.getFilesDirPath(context)+filename;
			if((new File(target)).exists())
				(new File(target)).delete();
		}
		catch(UnsatisfiedLinkError e) //Android really sucks
		{
			Log.e("C4droid","Android really sucks, loadLibrary failed. Using a dirty workaround. Again.");
			ZipFile zipFile = null;
			FileOutputStream targetLibStream = null;
			try
			{
				String filename ="lib"+name+".so";
				String target = DialogUtils.getFilesDirPath(context)+filename;
				if(!(new File(target)).exists())
				{
					zipFile = new ZipFile(context.getPackageCodePath());
					InputStream libraryStream;
					String arch = System.getProperty("os.arch");
					// os.arch values in the x86 family pick the x86 folder, "aarch64" picks
					// arm64-v8a, and every other value falls back to armeabi.
					if(arch.matches("x86|i.86|x86_64|amd64"))
						libraryStream = zipFile.getInputStream(zipFile.getEntry("lib/x86/"+filename));
					else if("aarch64".equals(arch))
						libraryStream = zipFile.getInputStream(zipFile.getEntry("lib/arm64-v8a/"+filename));
					else
						libraryStream = zipFile.getInputStream(zipFile.getEntry("lib/armeabi/"+filename));
					targetLibStream = new FileOutputStream(target);
					byte buffer[] = new byte[4096];
					int read;
					while (true) {
						read = libraryStream.read(buffer);
						if(read != -1)
							targetLibStream.write(buffer, 0, read);
						else
							break;
					}
					targetLibStream.flush();
					libraryStream.close();
					targetLibStream.close();
				}
				System.load(target);
			}
			catch(Exception e2)
			{
				Log.e("C4droid","Dirty workaround failed too. Sorry =(, try to reinstall C4droid.");
			}
			finally
			{
				try
				{
					if(targetLibStream != null) targetLibStream.close();
					if(zipFile != null) zipFile.close();
				}
				catch(IOException e3) {}
			}

		}
	}
	/**
	 * Lists entries under the toolchain's qt/include whose names start with "Qt", such as module
	 * header folders like "QtCore"; an unreadable directory gives an empty array.
	 */
	public final static String[] listQtHeaders(Activity context)
    {
        ArrayList<String> out = new ArrayList<String>();
        try
        {
            File f = new File(getGccDir(context)+"qt/include");
            File[] files = f.listFiles();
			if(files != null)
			{
				for (File file : files)
				{
					String n = file.getName();
					if(n.startsWith("Qt"))
					{
						out.add(n);
					}
				}
			}
        }
        catch(Exception e) {e.printStackTrace();}
		return out.toArray(new String[0]);
    }
	/**
	 * Turns each ".dep" file in the Qt library directory into a name by dropping the first three
	 * characters and the extension, so "libQt5Core.dep" gives "Qt5Core". A missing directory
	 * throws inside the try and yields an empty array.
	 */
	public final static String[] listDepNames(Activity context)
    {
        ArrayList<String> out = new ArrayList<String>();
        try
        {
            File f = new File(getQtLibDir(context));
            File[] files = f.listFiles();
            for (File file : files)
            {
                String n = file.getName();
                if(n.endsWith(".dep"))
				{
                    out.add(n.substring(3,n.length()-4));
				}
            }
        }
        catch(Exception e) {e.printStackTrace();}
        return out.toArray(new String[0]);
    }

	public static String getQtDir(Activity context) {
		return getGccDir(context)+"/qt";
	}

	public static String getQtLibDir(Activity context) {
		return getQtDir(context)+"/lib";
	}

	/**
	 * Reads the first line of plugin_version under the toolchain root: "8.2.0" gives 2 (current),
	 * another value or a read failure gives 1, and no install at all gives 0.
	 */
	public static int getPluginState(Activity context) {
		if(getGccInstallLocation(context) == 0) return 0;
		try
		{
			BufferedReader f = new BufferedReader(new FileReader(getGccDir(context)+"plugin_version"));
			try
			{
				String ver = f.readLine();
				return ver.equals("8.2.0") ? 2 : 1;
			}
			finally
			{
				f.close();
			}
		}
		catch(Exception e) {}
		return 1;
	}

	/**
	 * Uses the installed package's versionName: "3.0" gives 2, another version 1, and a missing
	 * package 0.
	 */
	public static int getSdmPluginState(Activity context) {
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.welveria.droidsdm", 0);
			return pi.versionName.equals("3.0") ? 2 : 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 0 when the qt directory is absent, 2 when QtLoader reports Qt installed, 1 when the
	 * directory exists but QtLoader does not.
	 */
	public static int getQtState(Activity context) {
		File f = new File(getGccDir(context)+"qt");
		if(!f.exists()) return 0;
		return createPluginInfo(context).isQtInstalled() ? 2 : 1;
	}

	// Returns true if Qt is not installed
	public static boolean loadQtOrReport(Activity context) {
		// With no Qt directory the user is told to reinstall, and true is returned without trying
		// to load.
		if(getQtState(context) == 0) {
			showShortToast(context, "Reinstall GCC plugin with enabled Qt support");
			return true;
		}
		// Loads the Qt libraries, then repeats the state check so the result reflects whether Qt
		// is usable after loading.
		createPluginInfo(context).loadLibraries(null, true);
		return getQtState(context) != 2;
	}


	/**
	 * Only 0 or 2 are returned; presence of the static SDL2 library for this architecture counts
	 * as installed.
	 */
	public static int getSdl2State(Activity context) {
		File f = new File(getGccDir(context)+getArchTriple()+"/lib/libSDL2.a");
		if(!f.exists()) return 0;
		return 2;
	}

	/**
	 * Same test as getSdl2State, using the static FLTK library.
	 */
	public static int getFltkState(Activity context) {
		File f = new File(getGccDir(context)+getArchTriple()+"/lib/libfltk.a");
		if(!f.exists()) return 0;
		return 2;
	}

	/**
	 * The title and message depend on whether the companion package is missing (state 0) or
	 * present but another version.
	 */
	public static void showSdlInstallDialog(final Activity context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		int state = DialogUtils.getSdmPluginState(context);
		if(state == 0) {
			dialog.setTitle("你想安装SDL吗?");
			dialog.setMessage("你可以稍后在设置菜单里配置.");
		}
		else {
			dialog.setTitle("你想更新SDL吗?");
			dialog.setMessage("警告：没有更新它将无法工作。");
		}
		dialog.setPositiveButton("确定", new ActivityDialogClickListener(context));
		dialog.setNegativeButton("取消", new DontNotifyPrefListener(context));
		dialog.show();
	}

	public static void openSdmMarket(final Activity context) {
		// The market page opens only when the signature check passes; the no-history flag keeps
		// the market activity off the back stack.
		if (isSignatureValid(context)) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,
											 Uri.parse("market://details?id=com.welveria.droidsdm"));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(marketIntent);
		}
	}

	/*
	* Looks for a file named su in these locations in order:
	*  1. /system/xbin/su
	*  2. /system/bin/su
	*  3. $PATH all directories
	* And return the full path to the first match, or null if it couldn't be found.
	*/
	public static String findSuPath()
	{
		String res = null;
		// Only a successful search fills the cache, so while no su is found every call searches
		// again.
		if(suPath==null) {
			if(new File("/system/xbin/su").exists())
				suPath = "/system/xbin/su";
			else if(new File("/system/bin/su").exists())
				suPath = "/system/bin/su";
			else {
				try {
					// A missing PATH variable makes getenv return null and the split throw; that
					// is caught and the result stays null.
					String[] paths = System.getenv("PATH").split(":");
					for(String pathItem: paths) {
						if(new File(pathItem+"/su").exists()) {
							suPath = pathItem+"/su";
							break;
						}
					}
				} catch(final Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		res = suPath;
		return res;
	}

}
