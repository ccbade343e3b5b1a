/*
 * Thread that reads gdb's stdout line by line, with a one-character buffer, until end of stream,
 * routing each line by gdb.queueResponses. A read error ends the thread silently.
 */
package com.welveria.droida;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class OutputReader extends Thread
{
	final GdbProcess gdb;
    
	OutputReader(GdbProcess gdb)
	{
		this.gdb = gdb;
	}

	public void run()
	{
            InputStream is = gdb.process.getInputStream();
            BufferedReader reader = new BufferedReader(
              new InputStreamReader(is), 1);        
            try
            {
                while(true)
                {
                    String line = reader.readLine();
                    if(line == null) break;
                    
                    // While a command waits for its reply, lines go to the queue instead of the handler
                    if(gdb.queueResponses)
                        gdb.responseQueue.put(line);
                    else
                    {
                        // Otherwise the line is wrapped in a LinePoster, so onOutputLine runs on
                        // the handler's thread rather than on this one.
                        gdb.handler.post(new LinePoster(this, line));
                    }
                }
                reader.close();
                is.close(); 
            }
            catch (Exception e)
            {
            }
	}
}
