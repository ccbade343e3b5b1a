/*
 * Runs a command either through ExecCommand or, when exec is false, through CommandRunner, whose
 * constructor waits for the process to exit. getOutput and getError read from whichever runner was
 * created.
 */
package com.welveria.droida;

import android.app.Activity;

public class ProcessRunner
{
    ExecCommand execCommand = null;
    CommandRunner shellCommand = null;
    
    public ProcessRunner(Activity activity, String command, String flags, String directory,boolean exec)
    {
        if(exec)
        	execCommand = new ExecCommand(activity, command, flags, directory);
        else
            shellCommand = new CommandRunner(activity, command, flags, directory);
    }
 
    public String getOutput()
    {
        return execCommand != null ? execCommand.getStdout() : shellCommand.readStdout();
    }
 
    public String getError()
    {
        return execCommand != null ? execCommand.getStderr() : shellCommand.readStderr();
    }
}
