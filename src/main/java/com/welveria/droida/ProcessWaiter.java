/*
 * Waits on its own thread for the destroyed gdb process to exit, then closes its stdin, ignoring
 * any errors.
 */
package com.welveria.droida;

class ProcessWaiter implements Runnable
{
	final GdbProcess gdb;
    
        ProcessWaiter(GdbProcess gdb)
        {
                this.gdb = gdb;
        }
    
	public void run()
	{
		try
		{
			gdb.process.waitFor();
            gdb.stdin.close();        
		}
		catch (Exception e)
		{
		}
	}
}
