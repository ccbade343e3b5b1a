/*
 * Collects a CommandRunner process's stdout into runner.stdout, with lines joined by newlines and
 * no trailing one: lines "a" and "b" give "a\nb".
 */
package com.welveria.droida;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

class StdoutReader extends Thread
{
	final CommandRunner runner;

	public StdoutReader(CommandRunner runner)
	{
		this.runner = runner;
		try
		{
			runner.stdoutLock = new Semaphore(1);
			runner.stdoutLock.acquire();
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
			    new BufferedReader(new InputStreamReader(runner.process.getInputStream()));
			String line = new String();
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				contents.append(line).append("\n");
			}
			if (contents.length() != 0)
				contents.deleteCharAt(contents.length() - 1);
			runner.stdout = contents.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Released even after a read error, so readStdout is not left blocked; stdout then
			// keeps its empty default.
			runner.stdoutLock.release();
		}
	}
}
