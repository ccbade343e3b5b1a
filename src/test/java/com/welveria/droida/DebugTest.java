/*
 * Tests the debugger screens under Robolectric: breakpoints kept per editor tab, and real debug
 * runs that build a C file and stop, step, resume, edit watches, report a crash or run to the end.
 * debug() installs the plugin, opens the source, marks the lines and starts the debug action. It
 * then builds the Term activity from the intent the app started and waits for DebugController's
 * dialog. The static controller instance is cleared before each test, and the static term field
 * carries the terminal from debug() to the assertions that read the program's output.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jackpal.androidterm.Term;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Breakpoints per tab, and debug runs under the machine's gdb through the plugin stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest
{
	/**
	 * Holds the sources; the crash backtrace contains this folder's absolute path.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Without this reset, the wait in debug() could pass on a controller left by an earlier test,
	 * and the pid-file test's assertNull would fail.
	 */
	@Before
	public void newController()
	{
		// one controller per process; each test is a new app
		DebugController.instance = null;
	}

	/**
	 * Polls up to 400 times with 50 ms sleeps, about 20 seconds, idling the main looper each round
	 * so work posted from the build and gdb threads reaches the UI. An already true condition
	 * returns at once. On timeout the assert fails the test.
	 */
	static void waitFor(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static String text(View v)
	{
		StringBuilder s = new StringBuilder();
		// BuildRunTest.text appends the view tree's text into the builder.
		BuildRunTest.text(v, s);
		return s.toString();
	}

	@Test
	public void breakpointsToggleFromTheSelectionAndTheListAndStayWithTheirTab() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		main.openFile(FilesTabsTest.write(tmp.newFile("a.c"), "int a;\nint b;\nint c;\n").getPath());
		main.editor.setSelection(9, 16);
		main.runMenuAction(3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[2]", main.getBreakpoints().toString());
		// A new tab starts with an empty list, so breakpoints belong to their tab.
		main.NewFile(null);
		assertEquals("[]", main.getBreakpoints().toString());
		main.tabManager.selectTab(0);
		// Back on the first tab, the same action shows the breakpoint list instead of the confirm
		// dialog.
		main.runMenuAction(3);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.custom)).getChildAt(0);
		// Row 0 is built through the adapter so its label can be read and clicked.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Line 2", ((TextView) row.findViewById(R.id.breaktextview)).getText().toString());
		// Clicking a row removes that breakpoint and closes the list.
		rows.performItemClick(row, 0, 0);
		assertFalse(list.isShowing());
		assertEquals("[]", main.getBreakpoints().toString());
	}

	/** Builds the file (breakpoints on those lines) with the plugin's gcc and runs it under the debugger until its window shows. */
	static DebugController debug(CCompilerMain main, File source, int... lines) throws Exception
	{
		// The install's posted UI work is drained before the source is opened.
		DialogUtils.runInstallTask(main, main.handler, 0, false, false, false, false, true);
		ShadowLooper.idleMainLooper();
		main.openFile(source.getPath());
		// With no lines given, the run has no breakpoints and stops only on a fault.
		for (int line : lines)
			main.setSelectedIndex(line);
		main.runMenuAction(6);
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// Robolectric records started activities without running them, so Term is built from that
		// intent and kept for reading the program's output.
		term = Robolectric.buildActivity(Term.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> DebugController.instance != null && DebugController.instance.dialog != null && DebugController.instance.dialog.isShowing());
		return DebugController.instance;
	}

	static Term term;

	static final String LOOP_C = "#include <stdio.h>\nint main(void)\n{\n\tint sum = 0;\n\tfor (int i = 1; i <= 2; i++)\n\t\tsum += i;\n\tprintf(\"sum %d\\n\", sum);\n\treturn 0;\n}\n";

	/** Taps the view, types the text into the watch dialog that opens and presses its button. */
	static void watchDialog(View tap, String text, int button)
	{
		tap.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null text leaves the field as is, as when a watch is only deleted.
		if (text != null)
			((TextView) d.findViewById(R.id.dbgwtch_view_text)).setText(text);
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	static View cell(View window, int row, int column)
	{
		// Each watch is a row group in dbgwatchlay. Column 0 is the name cell; tapping it and
		// pressing the negative button deletes the watch. Column 1 is the value cell; tapping it
		// lets the value be set.
		return ((ViewGroup) ((ViewGroup) window.findViewById(R.id.dbgwatchlay)).getChildAt(row)).getChildAt(column);
	}

	@Test
	public void debugRunStopsOnTheBreakpointShowsWatchesStepsAndResumesToTheEnd() throws Exception
	{
		CCompilerMain main = TerminalTest.started();
		DebugController dc = debug(main, FilesTabsTest.write(tmp.newFile("loop.c"), LOOP_C), 6);
		View w = dc.debugView;
		assertEquals("执行到断点行6 在 loop.c", text(w.findViewById(R.id.dbg_view_text)));
		assertEquals("4\n5\n6\n7\n8", text(w.findViewById(R.id.dbg_view_nmbrs)));
		watchDialog(w.findViewById(R.id.dbgaddwatch), "sum", AlertDialog.BUTTON_POSITIVE);
		assertEquals("sum= 0\n", text(w.findViewById(R.id.dbgwatchlay)));
		w.findViewById(R.id.dbgstepover).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("手动", text(w.findViewById(R.id.dbg_view_text)));
		assertEquals("sum= 1\n", text(w.findViewById(R.id.dbgwatchlay)));
		watchDialog(cell(w, 0, 1), "10", AlertDialog.BUTTON_POSITIVE);
		watchDialog(w.findViewById(R.id.dbgaddwatch), "i", AlertDialog.BUTTON_POSITIVE);
		assertEquals("sum= 10\ni= 1\n", text(w.findViewById(R.id.dbgwatchlay)));
		// deleted through its row; the watch left keeps a readable row
		watchDialog(cell(w, 1, 0), null, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("sum= 10\n", text(w.findViewById(R.id.dbgwatchlay)));
		assertEquals(1, ((TextView) cell(w, 0, 0)).getLineCount());
		w.findViewById(R.id.dbgresume).performClick();
		assertFalse(dc.dialog.isShowing());
		waitFor(() -> dc.dialog.isShowing());
		assertEquals("执行到断点行6 在 loop.c", text(w.findViewById(R.id.dbg_view_text)));
		w.findViewById(R.id.dbgresume).performClick();
		// Resumed past the last hit, the program ends with exit code 0 in the terminal.
		waitFor(() -> text(term.getWindow().getDecorView()).contains("[Process completed (0)]"));
		assertTrue(text(term.getWindow().getDecorView()).contains("sum 12\n"));
		dc.stopSession();
	}

	@Test
	public void aCrashShowsItsSignalAndBacktrace() throws Exception
	{
		CCompilerMain main = TerminalTest.started();
		DebugController dc = debug(main, FilesTabsTest.write(tmp.newFile("crash.c"),
				"void put(int *p)\n{\n\t*p = 42;\n}\nint main(void)\n{\n\tput(0);\n\treturn 0;\n}\n"));
		View w = dc.debugView;
		assertEquals("Received signal SIGSEGV.", text(w.findViewById(R.id.dbg_view_text)));
		assertEquals(View.VISIBLE, w.findViewById(R.id.dbg_view_backtracelayout).getVisibility());
		String dir = tmp.getRoot().getPath();
		// The frames are joined without a separator in the gathered text.
		assertEquals("#0 put (p=0x0) at " + dir + "/crash.c:3#1 main () at " + dir + "/crash.c:7", text(w.findViewById(R.id.dbg_view_bcktxt)));
		assertEquals("5\n6\n7\n8\n9", text(w.findViewById(R.id.dbg_view_nmbrs)));
		// detached, the program meets its fault alone and gdb ends
		w.findViewById(R.id.dbgdetach).performClick();
		// 139 is 128 + 11, the shell's code for a process killed by SIGSEGV.
		waitFor(() -> text(term.getWindow().getDecorView()).contains("[Process completed (139)]"));
		assertTrue(dc.session.gdb.process.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	public void theBreakpointsOfEveryOpenFileAreSet() throws Exception
	{
		CCompilerMain main = TerminalTest.started();
		main.openFile(FilesTabsTest.write(tmp.newFile("util.c"), "int twice(int n)\n{\n\treturn 2 * n;\n}\n").getPath());
		main.setSelectedIndex(3);
		// The project file in the same folder lists both sources, so the run started from main.c
		// calls into util.c.
		FilesTabsTest.write(tmp.newFile(".c4droid"), "comp_mode=4\nsm_names=main.c util.c\n");
		main.NewFile(null);
		DebugController dc = debug(main, FilesTabsTest.write(tmp.newFile("main.c"), "int twice(int n);\nint main(void)\n{\n\treturn twice(21);\n}\n"));
		// The stop in util.c shows that breakpoints are gathered from every open tab, not only the
		// one being debugged.
		assertEquals("执行到断点行3 在 util.c", text(dc.debugView.findViewById(R.id.dbg_view_text)));
		dc.stopSession();
	}

	@Test
	public void withoutAPidFileTheAttachGivesUp() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		// No file is ever written at this path.
		main.pidFilePath = tmp.getRoot() + "/debug.pid";
		Thread attach = new Thread(new AttachPidRunnable(new WaitForFileRunnable(main)));
		// Daemon, so a stuck attach thread cannot keep the test JVM alive.
		attach.setDaemon(true);
		attach.start();
		attach.join(5000);
		// The attach must give up within 5 seconds and create no controller.
		assertFalse(attach.isAlive());
		assertNull(DebugController.instance);
	}
}
