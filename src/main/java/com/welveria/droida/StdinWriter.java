/*
 * Thread that writes one command, followed by a line separator, to the process's stdin and flushes
 * it without closing the stream.
 */
package com.welveria.droida;

import java.io.PrintWriter;

class StdinWriter extends Thread
{
	final CommandRunner runner;
	private String command;

	public StdinWriter(CommandRunner runner, String command)
	{
		this.runner = runner;
		this.command = command;
	}

	public void run()
	{
		PrintWriter writer = new PrintWriter(runner.process.getOutputStream());
		writer.println(command);
		writer.flush();
	}
}
