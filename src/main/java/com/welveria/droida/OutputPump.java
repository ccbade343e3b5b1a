/*
 * Reads a terminal session's pty line by line until end of stream or until the text exitterm
 * appears, keeping about the last 9000 characters. After each line it sets lastOutput under the
 * session lock and posts onLine. At the end it stores the text in output, posts onExit and waits
 * for the child process.
 */
package com.welveria.droida;

import android.os.ParcelFileDescriptor;

import jackpal.androidterm.TermExec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class OutputPump extends Thread
{
	final TermSession session;

	OutputPump(TermSession session)
	{
		this.session = session;
	}

	public void run()
	{
            boolean bigOutput = false;
            try {
                StringBuffer contents = new StringBuffer();
                BufferedReader lineReader = 
                    new BufferedReader(new InputStreamReader(new ParcelFileDescriptor.AutoCloseInputStream(session.pty)));
                while (true) {
                    session.lastLine = lineReader.readLine();
                    if (session.lastLine == null) break;                    
                    // Once the buffer is over 9000 characters, the oldest line is dropped before
                    // each append, and the final output gets a "..." line in front.
                    if (contents.length() > 9000) {
                        bigOutput = true;
                        contents.delete(0,contents.indexOf("\n") + 1);
                    }
                    contents.append(session.lastLine).append("\n");
                    if(contents.indexOf("exitterm") != -1) break;
                    synchronized(session) {
                    session.lastOutput = session.lastLine;
                    try
                    {
                    	if(session.lastLine.trim().equals("^")) // Invalid input, show error.
                    	{
                    		// A caret line marks an error report. Three nested lastIndexOf calls
                    		// step back over three newlines so the last three lines are kept:
                    		// "x\nerr\nsrc\n^\n" gives "err\nsrc\n^".
                    		int startError = contents.lastIndexOf("\n", contents.lastIndexOf("\n", contents.lastIndexOf("\n", contents.length()-2)-1)-1);
                    		int endError = contents.length()-1;
                            session.lastOutput = contents.substring(startError+1, endError);
                    	}
                    }
                    catch(Exception e)
                    {
                    	
                    }
                    }
                    // onLine is posted after every line read, onExit only at end.
                    if(session.onLine != null)
                    {
                        session.activity.handler.post(session.onLine);
                    }
                }
                if (bigOutput) contents.insert(0, "...\n");
                // Drops the newline appended after the last line.
                if (contents.length() != 0) contents.deleteCharAt(contents.length() - 1);
                session.output = contents.toString();
                if (session.onExit != null) {
                     session.activity.handler.post(session.onExit);
                }
                lineReader.close();
                TermExec.waitFor(session.pid[0]);
            } catch (IOException e) {
                e.printStackTrace();
                session.close();
                // On a read error, the pty is closed and the child is still waited for.
                TermExec.waitFor(session.pid[0]);
            }
        }
};
