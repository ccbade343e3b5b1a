// Stand-in for Android Terminal Emulator's jackpal.androidterm.Exec: the terminal's window size
// and hanging up a session. The natives live in libterm4c / libterm4c_dirty (stubs/jni/term4c.c).
package jackpal.androidterm;

public class Exec
{
	/** Sets rows, columns and pixel size of the terminal whose descriptor is fd. */
	public static native void setPtyWindowSizeInternal(int fd, int row, int col, int xpixel, int ypixel);

	/** Sends SIGHUP to the process group led by processId (a process createSubprocess started). */
	public static native void hangupProcessGroup(int processId);
}
