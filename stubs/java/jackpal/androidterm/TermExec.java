// Stand-in for Android Terminal Emulator's jackpal.androidterm.TermExec: starts a program on a
// pseudo-terminal and waits for it. The natives live in libterm4c / libterm4c_dirty
// (stubs/jni/term4c.c), which the app loads itself.
package jackpal.androidterm;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class TermExec
{
	/**
	 * Runs cmd on the slave side of masterPty (opened from /dev/ptmx) in a new session, args being
	 * its whole argument vector (args[0] its own name; null gives just cmd), envVars "NAME=value"
	 * set on top of this process's environment (null: none). Returns the child's pid.
	 */
	public static int createSubprocess(ParcelFileDescriptor masterPty, String cmd, String[] args, String[] envVars) throws IOException
	{
		return createSubprocessInternal(cmd, args, envVars, masterPty.getFd());
	}

	private static native int createSubprocessInternal(String cmd, String[] args, String[] envVars, int masterFd);

	/** Blocks until the process ends; returns its exit status (128 + signal if it was killed). */
	public static native int waitFor(int processId);
}
