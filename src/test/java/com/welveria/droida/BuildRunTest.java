/*
 * Robolectric tests that drive compiling and running from end to end. open starts the app in a
 * chosen compiler mode and opens a source file written into a temporary folder. A build is started
 * by build, a gesture or a dialog, and waitFor idles the main looper until the progress dialog
 * closes. terminal then opens the Term activity the app started and collects its text once the
 * process has ended. Project tests write .c4droid files beside the sources, so each build reads
 * that folder's settings.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import jackpal.androidterm.Term;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Compile with each compiler, run in the terminal, and build projects from a folder's .c4droid. */
@RunWith(RobolectricTestRunner.class)
public class BuildRunTest
{
	/**
	 * Each test gets a fresh root folder, deleted afterwards, so .c4droid files written by one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Prints "hello " and the first argument, or "c" when there is none, so a bare run prints
	 * "hello c" and a run with "world" prints "hello world".
	 */
	static final String HELLO_C = "#include <stdio.h>\nint main(int argc, char **argv)\n{\n\tprintf(\"hello %s\\n\", argc > 1 ? argv[1] : \"c\");\n\treturn 0;\n}\n";

	/** The app started with its tools unpacked, compiler mode 1 or (with the plugin installed) 3, the file open. */
	CCompilerMain open(int compilerMode, String name, String text) throws Exception
	{
		CCompilerMain main = TerminalTest.started();
		// Mode 3 comes from running the install task and idling the main looper so its posted
		// results take effect; the assert then checks the static compilerMode.
		if (compilerMode == 3)
		{
			DialogUtils.runInstallTask(main, main.handler, 0, false, false, false, false, false);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(compilerMode, CCompilerMain.compilerMode);
		main.openFile(FilesTabsTest.write(new File(tmp.getRoot(), name), text).getPath());
		return main;
	}

	/** Waits for the build in the terminal session to end and its result to be handled. */
	static void build(CCompilerMain main, boolean run)
	{
		// Run(null) compiles and then runs; the gcc test expects menu action 4 to end with only
		// the compile toast.
		if (run)
			main.Run(null);
		else
			main.runMenuAction(4);
		// The latest dialog just after the build starts is taken as its progress dialog.
		waitFor((AlertDialog) ShadowDialog.getLatestDialog());
	}

	static void waitFor(AlertDialog progress)
	{
		// Up to 600 polls of 50 ms, about 30 seconds, idling the looper each time so posted build
		// callbacks run; the assert fails if the dialog is still showing.
		for (int i = 0; i < 600 && progress.isShowing(); i++)
		{
			try { Thread.sleep(50); } catch (InterruptedException e) {}
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
	}

	/** The program's terminal, run until its process has ended. */
	static String terminal(CCompilerMain main) throws Exception
	{
		// The app must have started Term; its intent is replayed into a Robolectric-built Term so
		// the output can be read.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Term.class.getName(), intent.getComponent().getClassName());
		Term term = Robolectric.buildActivity(Term.class, intent).setup().get();
		// Up to 200 polls of 50 ms, about 10 seconds; if the "[Process completed" marker never
		// shows, the text is still returned and the caller's contains check fails.
		for (int i = 0; i < 200 && !TerminalTest.shows(term.getWindow().getDecorView(), "[Process completed"); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		StringBuilder s = new StringBuilder();
		text(term.getWindow().getDecorView(), s);
		return s.toString();
	}

	static void text(android.view.View v, StringBuilder s)
	{
		// Depth-first walk that appends the text of every TextView, parent before children; the
		// loop condition also tests for ViewGroup, so leaf views run no iterations.
		if (v instanceof TextView)
			s.append(((TextView) v).getText());
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			text(((android.view.ViewGroup) v).getChildAt(i), s);
	}

	@Test
	public void builtInCompilerBuildsAndRunsCWithArguments() throws Exception
	{
		CCompilerMain main = open(1, "hello.c", HELLO_C);
		// A fast swipe to the left over the editor runs the program.
		android.view.View field = main.editor.getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// Rows are {action, x, time offset}: down at x=300, moves to 200 and 120, up at 40 after
		// 60 ms, a 260-pixel leftward swipe at y=100.
		for (float[] e : new float[][] {{0, 300, 0}, {2, 200, 20}, {2, 120, 40}, {1, 40, 60}})
			field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (long) e[2], (int) e[0], e[1], 100, 0));
		waitFor((AlertDialog) ShadowDialog.getLatestDialog());
		assertTrue(main.success);
		assertTrue(terminal(main).contains("hello c\n"));

		// The run-arguments dialog is filled with "world" and confirmed, which starts another run
		// whose progress dialog is awaited.
		main.showRunArgsDialog();
		AlertDialog args = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) EditorToolsTest.child(args, EditText.class, 0)).setText("world");
		args.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor((AlertDialog) ShadowDialog.getLatestDialog());
		assertTrue(terminal(main).contains("hello world\n"));
	}

	@Test
	public void gccBuildsCppAndCompileOnlyReports() throws Exception
	{
		CCompilerMain main = open(3, "hello.cpp", "#include <iostream>\nint main()\n{\n\tstd::cout << \"hello c++\" << std::endl;\n}\n");
		build(main, false);
		// Compile-only reports by toast; the run that follows reaches the terminal.
		assertEquals("编译成功", ShadowToast.getTextOfLatestToast());
		build(main, true);
		assertTrue(terminal(main).contains("hello c++\n"));
	}

	@Test
	public void aSyntaxMistakeIsReportedAndTheWholeOutputShown() throws Exception
	{
		CCompilerMain main = open(3, "bad.c", "int main()\n{\n\treturn 0\n}\n");
		build(main, true);
		assertFalse(main.success);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) error.findViewById(R.id.err_message_tv)).getText().toString();
		// The message begins at the compiler's first error line, not at the echoed command.
		assertTrue(message, message.matches("(?s)编译错误:\n" + java.util.regex.Pattern.quote(new File(tmp.getRoot(), "bad.c").getPath()) + ":[34]:\\d+: error.*"));
		// A failed build starts no activity, so no terminal opens.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Menu action 9 opens an activity with the full compiler output in its "compilerout"
		// extra.
		main.runMenuAction(9);
		Intent output = shadowOf(main).getNextStartedActivity();
		assertTrue(output.getStringExtra("compilerout").contains("error"));
	}

	@Test
	public void makefileProjectOfTwoFilesBuildsAndRuns() throws Exception
	{
		FilesTabsTest.write(new File(tmp.getRoot(), "util.c"), "const char *who(void) { return \"make\"; }\n");
		FilesTabsTest.write(new File(tmp.getRoot(), "Makefile"), "prog: main.c util.c\n\t$(CC) -o prog main.c util.c\n");
		// With these settings the folder counts as project type 1 and make builds prog from main.c
		// and util.c.
		FilesTabsTest.write(new File(tmp.getRoot(), ".c4droid"), "comp_mode=1\nrun_mode=0\nmake_cmd=make\nbinary_fname=prog\n");
		CCompilerMain main = open(3, "main.c", "#include <stdio.h>\nconst char *who(void);\nint main() { printf(\"built by %s\\n\", who()); return 0; }\n");
		assertEquals(1, main.getProjectType());
		build(main, true);
		// lastOutput is the failure message, so a broken build shows the compiler output.
		assertTrue(main.lastOutput, main.success);
		assertTrue(terminal(main).contains("built by make\n"));
	}

	static void project(File dir, String props) throws Exception
	{
		FilesTabsTest.write(new File(dir, ".c4droid"), props);
	}

	@Test
	public void simpleMultiFileInheritedAndLibraryProjects() throws Exception
	{
		File sub = tmp.newFolder("sub");
		FilesTabsTest.write(new File(tmp.getRoot(), "util.c"), "const char *who(void) { return \"two files\"; }\n");
		// sm_names lists one bare and one quoted name; who() links only if both files are
		// compiled.
		project(tmp.getRoot(), "comp_mode=4\nsm_names=main.c \"util.c\"\n");
		CCompilerMain main = open(1, "main.c", "#include <stdio.h>\nconst char *who(void);\nint main() { printf(\"%s\\n\", who()); return 0; }\n");
		build(main, true);
		assertTrue(terminal(main).contains("two files\n"));

		// A folder that inherits builds with its parent's settings: the parent's file list, a single file, a library.
		project(sub, "comp_mode=3\n");
		// sub's own util.c prints a different string, so "sub files" shows which util.c was
		// linked.
		FilesTabsTest.write(new File(sub, "util.c"), "const char *who(void) { return \"sub files\"; }\n");
		main.openFile(FilesTabsTest.write(new File(sub, "main.c"), DialogUtils.readFileText(new File(tmp.getRoot(), "main.c"))).getPath());
		build(main, true);
		assertTrue(terminal(main).contains("sub files\n"));
		// With the parent's .c4droid gone, one.c in sub builds alone and prints "hello c".
		new File(tmp.getRoot(), ".c4droid").delete();
		main.openFile(FilesTabsTest.write(new File(sub, "one.c"), HELLO_C).getPath());
		build(main, true);
		assertTrue(terminal(main).contains("hello c\n"));

		// The test expects the conf_cmd, with (c4droid:CURSRCDIR) replaced, to leave the
		// configured marker in the root folder.
		project(tmp.getRoot(), "comp_mode=2\nconf_cmd=cd (c4droid:CURSRCDIR) && touch configured\n");
		main.openFile(FilesTabsTest.write(new File(sub, "lib.c"), "int f(void) { return 1; }\n").getPath());
		build(main, true);
		assertTrue(new File(tmp.getRoot(), "configured").exists());
		// Build mode 5 is checked together with the toast saying a library can't be run.
		assertEquals(5, main.buildMode);
		assertEquals("Can't run library", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelStopsTheBuildAndAPackageIsInstalled() throws Exception
	{
		// The command echoes step1, sleeps 2 s, then touches done; waiting for step1 in the dialog
		// makes sure it is underway before cancel.
		project(tmp.getRoot(), "comp_mode=1\nmake_cmd=echo step1; sleep 2; touch done\nbinary_fname=prog\n");
		CCompilerMain main = open(1, "main.c", "int main() { return 0; }\n");
		main.Run(null);
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 100 && !TerminalTest.shows(progress.getWindow().getDecorView(), "step1"); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(TerminalTest.shows(progress.getWindow().getDecorView(), "step1"));
		progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());
		// Sleeping 3 s outlasts the 2 s sleep, so a missing done file shows the command was
		// stopped, not finished.
		Thread.sleep(3000);
		ShadowLooper.idleMainLooper();
		assertFalse(new File(tmp.getRoot(), "done").exists());

		// A binary named app.apk is handed to the package installer instead of being run.
		project(tmp.getRoot(), "comp_mode=1\nmake_cmd=echo package > app.apk\nbinary_fname=app.apk\n");
		build(main, true);
		// The package is installed and nothing runs.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("package", DialogUtils.readFileText(new File(install.getData().getPath())));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void makeSettingsSaveAndReloadTheFoldersSettings() throws Exception
	{
		CCompilerMain main = open(1, "main.c", "int main() { return 0; }\n");
		// Menu action 8 opens MakeSettings for the folder; after OkButton saves, a fresh
		// MakeSettings must show the saved name and SDL2 choice.
		main.runMenuAction(8);
		Intent intent = shadowOf(main).getNextStartedActivity();
		MakeSettings settings = Robolectric.buildActivity(MakeSettings.class, intent).setup().get();
		((android.widget.RadioButton) settings.findViewById(R.id.radio_makefile)).setChecked(true);
		((android.widget.RadioButton) settings.findViewById(R.id.radio_sdl2)).setChecked(true);
		((EditText) settings.findViewById(R.id.make_binname)).setText("game");
		settings.OkButton(null);
		assertEquals(1, main.getProjectType());
		settings = Robolectric.buildActivity(MakeSettings.class, intent).setup().get();
		assertEquals("game", ((EditText) settings.findViewById(R.id.make_binname)).getText().toString());
		assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.radio_sdl2)).isChecked());
	}

	@Test
	public void guiRunModesGoToTheSdlPlugin() throws Exception
	{
		CCompilerMain main = open(3, "game.c", "#include <SDL2/SDL.h>\nint main() { return 0; }\n");
		// With the SDL plugin package removed, the SDL2 include found by completion leads to build
		// mode 4 and a libtemp.so output, and running shows a dialog about SDL.
		shadowOf(main.getPackageManager()).removePackage("com.welveria.droidsdm");
		CompletionList.prepareCompletion(main, main.getEditorText(), 0);
		main.updateCompileCommand();
		assertEquals(4, main.buildMode);
		assertTrue(main.binaryPath.endsWith("libtemp.so"));
		main.runProgram();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString().contains("SDL"));

		// Once the plugin is installed, runProgram starts its SDLActivity with the library path in
		// the "lib" extra.
		Start.installSdlPlugin();
		android.content.ComponentName activity = new android.content.ComponentName("com.welveria.droidsdm", "com.welveria.droidsdm.SDLActivity");
		main.runProgram();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(activity, started.getComponent());
		assertEquals(main.binaryPath, started.getStringExtra("lib"));
	}
}
