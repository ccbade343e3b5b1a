/*
 * Runs real shell commands through the terminal activity, ProcessRunner, TermSession and
 * StderrReader, and checks the output each gives back. started() launches the app the way Start
 * does, so the tools the first run unpacks, such as busybox, are on disk before any test calls
 * them.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jackpal.androidterm.Term;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

/** Commands give their real output: in the terminal activity and through ProcessRunner's two paths. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest
{
	static CCompilerMain started() throws Exception
	{
		// AsyncTask work now runs at once on the calling thread, so the first run's unpacking ends
		// inside launch().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return (CCompilerMain) Start.launch();
	}

	@Test
	public void programRunsInTheTerminalWithItsOutputShown() throws Exception
	{
		CCompilerMain main = started();
		// Build mode 0 runs binaryPath as it is; runArgs "6" becomes $1, so the script prints
		// "answer 42" (6*7).
		main.buildMode = 0;
		main.binaryPath = DialogUtils.getFilesDirPath(main) + "temp";
		ExecCommand.writeFile("#!/bin/sh\necho answer $(($1*7))\n", main.binaryPath);
		main.runArgs = "6";
		main.runProgram();
		Term term = Robolectric.buildActivity(Term.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Polls up to 100 times at 50 ms (about 5 s); each pass runs the main looper so output
		// posted from the process reaches the views.
		for (int i = 0; i < 100 && !shows(term.getWindow().getDecorView(), "[Process completed (0)]"); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shows(term.getWindow().getDecorView(), "answer 42\n"));
	}

	/**
	 * Depth-first search over the view tree; unlike Start.printTexts it also looks inside hidden
	 * views.
	 */
	static boolean shows(View v, String text)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void processRunnerGivesOutputAndErrorsOnBothPaths() throws Exception
	{
		CCompilerMain main = started();
		String files = DialogUtils.getFilesDirPath(main);
		// Both values of ProcessRunner's last argument must give the same results.
		for (boolean exec : new boolean[] {true, false})
		{
			ProcessRunner r = new ProcessRunner(main, files + "busybox sh", "echo $((6*7))\necho oops >&2\nexit\n", files, exec);
			// The trailing newline that echo writes is not part of the result.
			assertEquals("42", r.getOutput());
			assertEquals("oops", r.getError());
		}
	}

	@Test
	public void aSessionCallsItsLineHandlerPerLineAndItsExitHandlerOnceAtTheEnd() throws Exception
	{
		CCompilerMain main = started();
		int[] calls = new int[2];
		// The shell drops the empty quotes, so the third line prints exitterm, which the input
		// text never contains unbroken.
		TermSession t = new TermSession(main, DialogUtils.getFilesDirPath(main) + "busybox", new String[] {"sh"}, "echo a\necho b\necho exit''term\n");
		t.setOnLine(() -> calls[0]++);
		t.setOnExit(() -> calls[1]++);
		t.Run();
		// A one-element array per counter lets the lambdas change it. After the exit handler runs,
		// the looper is idled once more so a second exit call would show up.
		DebugTest.waitFor(() -> calls[1] > 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[1]);
		assertTrue(calls[0] > 1);
	}

	@Test
	public void aFailedErrorReadStillEndsTheWaitForErrors() throws Exception
	{
		CCompilerMain main = started();
		CommandRunner r = new CommandRunner(main, "true", "", null);
		r.process = new ProcessBuilder("true").start();
		// With stderr closed, the reader's read fails; the lock must still be released, or
		// tryAcquire times out after one second and returns false.
		r.process.getErrorStream().close();
		new StderrReader(r).run();
		assertTrue(r.stderrLock.tryAcquire(1, TimeUnit.SECONDS));
	}
}
