/*
 * Collects a CommandRunner process's stderr into runner.stderr, joining lines with newlines and
 * dropping the final one. Any non-empty text is echoed to System.out.
 */
package com.welveria.droida;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

class StderrReader extends Thread
{
	final CommandRunner runner;

	public StderrReader(CommandRunner runner)
	{
		this.runner = runner;
		try
		{
			// This runs in the constructor on the caller's thread, so the permit is taken before
			// readStderr can be called. It is given back only in run's finally block, after the
			// stream ends.
			runner.stderrLock = new Semaphore(1);
			runner.stderrLock.acquire();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void run()
	{
		try {
			StringBuffer contents = new StringBuffer();
			BufferedReader reader = 
			    new BufferedReader(new InputStreamReader(runner.process.getErrorStream()));
			String line = new String();
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				contents.append(line).append("\n");
			}
			if (contents.length() != 0)
				contents.deleteCharAt(contents.length() - 1);
			runner.stderr = contents.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			runner.stderrLock.release();
		}
		if (runner.stderr.length() > 0) {
			System.out.println(runner.stderr);
		}
	}
}
