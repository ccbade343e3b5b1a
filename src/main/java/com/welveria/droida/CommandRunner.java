/*
 * Runs a command line through the app's busybox sh -c, writes a second string to its stdin, and
 * collects stdout and stderr on separate threads. The constructor blocks until the process exits.
 * Each reader thread holds its semaphore until its stream ends, so readStdout and readStderr wait
 * for the full text.
 */
package com.welveria.droida;

import android.app.Activity;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class CommandRunner
{
    Process process;
    String stdout = "";
    String stderr = "";
    Semaphore stderrLock;
    Semaphore stdoutLock;
    
    public CommandRunner(Activity activity, String command, String commandName, String workingDirectory)
    {
        try
        {
            process=Runtime.getRuntime().exec(
                    new String[]{
                            DialogUtils.getFilesDirPath(activity) + "busybox",
                            "sh",
                            "-c",
                            command
                        }
                    );      
            new StdinWriter(this, commandName).start();
            new StdoutReader(this).start();
            new StderrReader(this).start();   
			process.waitFor();    
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	// When exec fails, no reader was built. Both locks then point to one unheld semaphore,
        	// so the read methods return the empty defaults instead of blocking.
        	stdoutLock = stderrLock = new Semaphore(1);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    }

    public String readStdout()
    {
        try
        {
            stdoutLock.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        String ret = stdout;
        stdoutLock.release();
        return ret;
    }

    public String readStderr()
    {
        try
        {
            stderrLock.acquire();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        String ret = stderr;
        stderrLock.release();
        return ret;
    }
}
