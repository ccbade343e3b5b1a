/*
 * Runs one shell command to completion with given standard input, using files under basePath as
 * the channel. The constructor writes the input and a one-line pipeline script, then runs the
 * script with busybox sh on a fresh pseudo-terminal and waits for it to finish. getStdout and
 * getStderr later read the redirected output files, filtered by readFile. Static native helpers
 * are declared alongside.
 */
package com.welveria.droida;

import android.app.Activity;
import android.os.ParcelFileDescriptor;

import jackpal.androidterm.Exec;
import jackpal.androidterm.TermExec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ExecCommand
{
	public String basePath;
    public static native void symlink(String target, String path);
    public static native int getarch();
    public static native void chmod777(String path);


	/**
	 * Blocks until the script exits. Any exception is swallowed, so a failure shows only as
	 * missing or stale output files. basePath must end with a separator, since file names are
	 * appended to it directly.
	 */
	public ExecCommand(Activity main, String command, String input, String basePath)
	{
		try
		{
			this.basePath = basePath;
			writeFile(input, basePath + "file.stdin");
			// For command "gcc a.c" and basePath "/d/", the script is "cat /d/file.stdin | gcc a.c
			// > /d/file.stdout 2> /d/file.stderr" followed by exit.
			writeFile(
				"cat " + basePath + "file.stdin | " +
				command + " > " + basePath + "file.stdout" + " 2> " + basePath + "file.stderr\n" +
				"exit\n",
				basePath + "file.sh");

			System.gc();
			Thread.sleep(100);
			String[] argv = new String[]{
										"sh",
										"-f",
										basePath + "file.sh"
									};
			int[] pid = new int[1];
			// Opening /dev/ptmx allocates a new pseudo-terminal master for the child to run on.
			ParcelFileDescriptor tty_fd = ParcelFileDescriptor.open(
				new File("/dev/ptmx"), ParcelFileDescriptor.MODE_READ_WRITE); 
			pid[0] = TermExec.createSubprocess(
				tty_fd,
				DialogUtils.getFilesDirPath(main) + "busybox",
				argv,
				null);
			Exec.setPtyWindowSizeInternal(
				jackpal.androidterm.q.a(tty_fd),
				9000, 9000, 9000, 9000);
			// Waits on the child's pid, so the output files are complete before the constructor
			// returns.
			TermExec.waitFor(pid[0]);
			tty_fd.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * If the native library is not loaded, chmod777 throws UnsatisfiedLinkError. The libraries are
	 * then loaded with the flag set to true, and the chmod is not retried.
	 */
	public static void chmodOrReport(Activity main, String path)
	{
		try
		{
			chmod777(path);
		}
		catch (UnsatisfiedLinkError e)
		{
			DialogUtils.loadNativeLibs(main, true);
		}
	}

	static public void writeFile(String text, String filename)
	{
		try
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.write(text);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file line by line, drops lines that start with "FIX ME!" or contain "warning:
	 * libstdc++.so", and joins the rest with newlines, with no trailing newline. For example,
	 * "a\nFIX ME! x\nb" becomes "a\nb". A missing file yields "", and a read error partway through
	 * returns the text gathered so far.
	 */
	static public String readFile(String path)
	{
		StringBuilder fileData = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(path));
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
					break;
				if (!line.startsWith("FIX ME!"))
					if (!line.contains("warning: libstdc++.so"))
					{
						fileData.append(line);
						fileData.append('\n');
					}
			}
			reader.close();
			if (fileData.length() != 0)
				fileData.deleteCharAt(fileData.length() - 1);
		}
		catch (IOException e)
		{
		}
		return fileData.toString();
	}

	public String getStdout()
	{
		return readFile(basePath + "file.stdout");
	}

	public String getStderr()
	{
		return readFile(basePath + "file.stderr");
	}
}
