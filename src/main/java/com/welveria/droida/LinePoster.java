/*
 * Delivers one gdb output line to gdb.onOutputLine on the handler's thread.
 */
package com.welveria.droida;

class LinePoster implements Runnable
{
	final OutputReader reader;
    	private final String line;

    
	LinePoster(OutputReader reader, String line)
	{
		this.reader = reader;
        this.line = line;
	}

	public void run()
	{
		reader.gdb.onOutputLine(line);
	}
}
