/*
 * Starts gdb in MI mode attached to a process id and owns its pipes. A reader thread sends each
 * output line either to responseQueue, while queueResponses is set, or through handler to
 * onOutputLine. The send method writes raw commands to stdin.
 */
package com.welveria.droida;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;

public class GdbProcess
{
    Process process;
    OutputStream stdin;
    OutputReader outputReader;
    Handler handler;
    boolean queueResponses;
    /**
     * With a capacity of 1, the reader thread blocks on put until the waiting command takes each
     * line, so lines are handed over one at a time and in order.
     */
    ArrayBlockingQueue responseQueue;
    DebugController app;
    
    public GdbProcess(DebugController app, String attachMethod, int pid,boolean busybox)
    {
        this.app = app;
        responseQueue = new ArrayBlockingQueue(1);
        if (attachMethod == null)
            attachMethod = "--pid";
        try
        {
            if(!busybox)
            {
            	process = Runtime.getRuntime().exec(
            			new String[] {
            		          DialogUtils.getGccDir(app.context) + "debugger/gdb",
            		          "--quiet", 
            				  "--interpreter=mi", 
            				  attachMethod, 
            				  Integer.toString(pid)});
            }
            else
            {
            	// When busybox is set, the same gdb arguments are joined into one string and run
            	// through the su binary's -c option.
            	process = Runtime.getRuntime().exec(
            			new String[]{
            			  DialogUtils.findSuPath(),
            			  "-c",
            			  DialogUtils.getGccDir(app.context) + "debugger/gdb"
            				+ " "
            				+"--quiet --interpreter=mi"
            				+ " "
            				+ attachMethod
            				+ " "
            				+ Integer.toString(pid)
            			});
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        stdin = process.getOutputStream();
        queueResponses = false;
        // new Handler() binds to the constructing thread's Looper, so this constructor must run on
        // a Looper thread, and output lines are handled on that thread.
        handler = new Handler();
        outputReader = new OutputReader(this);
        outputReader.start();
    }

    public void kill()
    {
        process.destroy();
        new Thread(new ProcessWaiter(this)).start();
    }

    public void send(String command)
    {
        try
        {
            stdin.write(command.getBytes("UTF-8"));
            stdin.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (queueResponses)
                responseQueue.offer("^error");
        }
    }
    
    public String takeResponse()
    {
    	String ret = "";
        try
        {
            ret = (String)responseQueue.take();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    public void onOutputLine(String line)
    {
        outputReader.checkAccess();
    }

    public void reset()
    {
        queueResponses = false;
        // Clearing drops any line that arrived after the result record was taken.
        responseQueue.clear();
    }
    
    public void enableQueue()
    {
        queueResponses = true;
    }
}
