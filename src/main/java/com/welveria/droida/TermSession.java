/*
 * Runs a command on a fresh pseudo-terminal, writes inputString to it and leaves OutputPump to
 * read the output. Callers set onLine and onExit, then call Run. While the program runs they can
 * poll getLastLine; after onExit arrives on the activity's handler, they read getOutput. The stop
 * method sends Ctrl-C, and close shuts the pty.
 */
package com.welveria.droida;

import android.os.ParcelFileDescriptor;

import jackpal.androidterm.Exec;
import jackpal.androidterm.FdHelperHoneycomb;
import jackpal.androidterm.TermExec;

import java.io.File;
import java.io.FileOutputStream;

public class TermSession
{
    /**
     * Null until the pump finishes or Run fails; after a failure it holds the exception text.
     */
    String output;
    private String command;
    private String[] args;
    String lastLine;
    String lastOutput;
    /**
     * One-element array holding the child pid from TermExec.createSubprocess, which the pump later
     * waits on.
     */
    int[] pid;
    ParcelFileDescriptor pty;
    private String input;
    CCompilerMain activity;
    Runnable onLine;
    Runnable onExit;
    
    public TermSession(CCompilerMain activity, String command, String[] args, String inputString)
    {
        pid = new int[1];
        lastLine = new String();
        lastOutput = new String();
        this.activity = activity;
        this.command = command;
        this.args = args;
        this.input = inputString;
    }

    public void Run()
    {
        try
        {
            pty = ParcelFileDescriptor.open(new File("/dev/ptmx"), ParcelFileDescriptor.MODE_READ_WRITE);
            pid[0] = TermExec.createSubprocess(pty, command, args, null);
            FileOutputStream sendInput = new FileOutputStream(pty.getFileDescriptor());
            Exec.setPtyWindowSizeInternal(FdHelperHoneycomb.getFd(pty), 9000, 9000, 9000, 9000);
            // The input is written before the pump starts, so it is already on the terminal when
            // reading begins.
            sendInput.write(input.getBytes("UTF-8"));
            sendInput.flush();
            new OutputPump(this).start();            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            output = e.toString();
            // onExit must be set before Run to learn of a startup failure, because it is read
            // right away here.
            if (onExit != null)
                activity.handler.post(onExit);
        }
    }
    
    public String getOutput()
    {
        return output;
    }
    
    public void setOnLine(Runnable runnable)
    {
        onLine = runnable;
    }
    
    public String getLastLine()
    {
        // Locks on the session, as the pump does while it replaces lastOutput.
        synchronized (this)
        {
            return lastOutput;
        }
    }
    
    public void setOnExit(Runnable runnable)
    {
        onExit = runnable;
    }

    /**
     * Writes the interrupt character (Ctrl-C) to the pty master; the terminal turns it into SIGINT
     * for the running program. The stream is left open, as closing it would close the pty.
     */
    public void stop()
    {
        try
        {
            new FileOutputStream(pty.getFileDescriptor()).write(3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void close()
    {
        try
        {
            pty.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
}
