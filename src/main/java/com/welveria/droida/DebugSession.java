/*
 * Drives one gdb MI session through GdbChannel: the constructor configures gdb, sets every stored
 * breakpoint and continues the target. Stops reported by GdbChannel arrive as onBreakpoint and
 * onSignal, which refresh the listing, watches or backtrace by sending commands and parsing the
 * console lines (starting ~") that precede the result record. Results reach subclasses through the
 * empty hook methods.
 */
package com.welveria.droida;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

public class DebugSession
{
    GdbChannel gdb;
    DebugController app;
    int breakpointIndex;
    DebugState watches;

    public DebugSession(DebugController app, String attachMethod, String libraryPath, int pid, DebugState watchList, boolean busybox)
    {
        this.app = app;
        gdb = new GdbChannel(this, app, attachMethod, pid, busybox);
        
        this.watches = watchList;
        gdb.sendCommand("set backtrace limit 5");
        gdb.sendCommand("set breakpoint pending on");
        if (libraryPath != null)
            gdb.sendCommand("set solib-search-path " + libraryPath);
        gdb.sendCommand("set dbgishere=1");
        for (Breakpoint bp : watchList.breakpoints) {
            gdb.sendCommand("break \"" + bp.path + "\":" + bp.line);
        }
        resume();
    }
    
    public void updateWatches()
    {
        for (WatchExpression expr : watches.watches) {
            boolean hadReply = false;
            // Expressions starting with "/" carry a print format, as in "/x flags", so they join
            // print with no space: "print/x flags".
            String prefix = expr.expression.startsWith("/") ? "" : " ";
            for (String result : gdb.sendCommand("print" + prefix + expr.expression))
            {
                // Once a value line has been seen, further console lines continue a multi-line
                // value and are appended, except a line holding only a newline.
                if (hadReply && result.startsWith("~\"") && !result.equals("~\"\\n\""))
                    expr.value += StringEscapeUtils.unescapeJava(result.substring(2, result.length() - 1).replace("\\\\", "\\"));
                // A value line starts ~"$ and holds an '='. An unknown name comes back as an error
                // line starting &"No symbol, and the watch then gets the same placeholder a new
                // WatchExpression starts with.
                if ((result.startsWith("~\"$") && result.contains("=")) || result.startsWith("&\"No symbol"))
                {
                    if (result.startsWith("&\"No symbol")) {
                        expr.value = " 未定义";
                    } else
                    {
                        // Keeps the text after the first '=' minus the closing quote, halves
                        // doubled backslashes, then unescapes. The line ~"$1 = 42\n" (backslash
                        // and n as two characters) yields " 42" followed by a real newline.
                        expr.value = StringEscapeUtils.unescapeJava(result.substring(result.indexOf('=') + 1).
                                substring(0, result.substring(result.indexOf('=') + 1).length() - 1).replace("\\\\", "\\"));
                        hadReply = true;
                    }
                }
            }
        }
        onWatchesUpdated();
    }
    
    public void addWatch(String expr)
    {
        // Acts only for a non-empty expression for which getWatchValue returns null, then re-reads
        // every watch.
        if (watches.getWatchValue(expr) == null && !"".equals(expr))
        {
            watches.addWatch(expr);
            updateWatches();
        }
    }
    
    public void removeWatch(String expr)
    {
        if (!"".equals(expr))
        {
            watches.removeWatch(expr);
            updateWatches();
        }
    }
    
    public void setVariable(String var, String expr)
    {
        // Assignment runs only for a non-empty name that getWatchValue returns a value for; all
        // watches are re-read afterwards so the new value shows.
        if (watches.getWatchValue(var) != null && !"".equals(var))
        {
            gdb.sendCommand("set var " + var + " = " + expr);
            updateWatches();
        }
    }

    public void detach()
    {
        gdb.send("detach\n");
        gdb.send("quit\n");
    }

    public void quit()
    {
        detach();
        gdb.kill();        
    }

    public void resume()
    {
        gdb.sendCommand("c");
    }

    public void stepInto()
    {
        gdb.sendCommand("step");
        // Passing -1 makes breakpointIndex -2 in onBreakpoint.
        onBreakpoint(-1);
    }

    public void stepOver()
    {
        gdb.sendCommand("next");
        onBreakpoint(-1);
    }
    
    public void showSource(String file)
    {
        // Runs two list passes. With listsize 1, the single printed line is the current one. With
        // listsize 5, the lines around it are printed, so the current line's index in the listing
        // is passed on, or -1 if it is absent.
        gdb.sourceLine = "";
        gdb.listing.clear();
        gdb.sendCommand("set listsize 1");
        for (String result : gdb.sendCommand("list " + file)) {
            // Keeps console lines holding a literal \t, as numbered source lines do. It skips
            // address lines starting ~"0x and strips the leading ~" and the trailing \n".
            if (result.startsWith("~") &&
                !(result.startsWith("~\"0x")) &&
                result.contains("\\t"))
                gdb.sourceLine = StringEscapeUtils.unescapeJava(result.substring(2, result.length() - 3));
        }
        
        gdb.sendCommand("set listsize 5");
        for (String result : gdb.sendCommand("list " + file)) {
            if (result.startsWith("~") &&
                !(result.startsWith("~\"0x")) &&
                result.contains("\\t"))
                gdb.listing.add(StringEscapeUtils.unescapeJava(result.substring(2, result.length() - 3)));
        }
        onListing(gdb.listing.indexOf(gdb.sourceLine), gdb.listing);
    }
    
    public void refreshBacktrace()
    {
        gdb.backtrace.clear();
        for (String result : gdb.sendCommand("backtrace")) {
            if (result.startsWith("~\"")) 
                gdb.backtrace.add(StringEscapeUtils.unescapeJava(result.substring(2, result.length() - 3)));
        }
    }
    
    public void onListing(int currentLine, ArrayList listing)
    {
        // Hook for subclasses
    }
    
    public void onBreakpoint(int no)
    {
        // gdb numbers breakpoints from 1, so breakpoint 1 gives index 0.
        breakpointIndex = no - 1;
        showSource("*$pc");
        updateWatches();
        onFrameSelected(breakpointIndex);
    }

    public void onSignal(String signal)
    {        
        gdb.currentFrame = signal;
        refreshBacktrace();
        onFrameChanged(gdb.currentFrame, gdb.backtrace);
    }
    
    public void onWatchesUpdated()
    {
        // Hook for subclasses
    }
    
    public void onFrameSelected(int breakpointIndex)
    {
        // Hook for subclasses
    }

    public void onFrameChanged(String frame, ArrayList backtrace)
    {
        // Hook for subclasses
    }
}
