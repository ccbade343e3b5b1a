/*
 * Adds request and reply on top of GdbProcess: sendCommand turns on queueing, writes a command and
 * gathers output lines up to the MI result record. Lines arriving outside a command go to
 * onOutputLine, which turns *stopped records into DebugSession callbacks.
 */
package com.welveria.droida;

import java.util.ArrayList;
import java.util.regex.Pattern;

class GdbChannel extends GdbProcess
{
    String sourceLine;
    ArrayList listing;
    String currentFrame;
    ArrayList backtrace;
    final DebugSession owner;
    
    public GdbChannel(DebugSession owner, DebugController app, String attachMethod,int pid,boolean busybox)
    {
    super(app, attachMethod, pid,busybox);
    this.owner = owner;
    sourceLine = "";
    listing = new ArrayList();
    currentFrame = "";
    backtrace = new ArrayList();;
    }
    
    public ArrayList<String> sendCommand(String command)
    {
        ArrayList<String> response = new ArrayList<String>();
        enableQueue();
        send(command + "\n");
        while(true) {
            String result = takeResponse();
            // Result records such as ^done or ^error end the reply and are left out of it.
            if (result.startsWith("^")) // Command done
                break;
            response.add(result);
        }
        reset();
        return response;
    }
    
    public void onOutputLine(String line)
    {
        if (line.startsWith("*stopped,reason=\"breakpoint-hit\"")) {
            // From ...bkptno="2",... the text between bkptno=" and the next ", is "2", so
            // breakpoint 2 is reported.
            String breakNoStr = line.split(Pattern.quote("bkptno=\""))[1].split(Pattern.quote("\","))[0];
            int breakNo = Integer.parseInt(breakNoStr);
            owner.onBreakpoint(breakNo);
        }
        if (line.startsWith("*stopped,reason=\"signal-received\"")) {
            String signal = line.split(Pattern.quote("signal-name=\""))[1].split(Pattern.quote("\","))[0];
            owner.onSignal(signal);
        }
        super.onOutputLine(line);
    }
}
