/*
 * Waits up to about ten seconds for the pid file to go away, then polls up to 100 times, 100 ms
 * apart, for the droidsdm process tagged with processTag. It posts AttachDebuggerRunnable with the
 * pid it found, which is still -1 if no process was found.
 */
package com.welveria.droida;

import java.io.File;

class WaitForProcessRunnable implements Runnable {
    final CCompilerMain main;
    WaitForProcessRunnable(CCompilerMain main) { this.main = main; }
    public void run() {
        int i = 0;
        while (i < 100 && new File(main.pidFilePath).exists()) {
            ++i;
            try { Thread.sleep(100L); } catch (Exception ignored) {}
        }
        int pid = -1;
        i = 0;
        while (i < 100 && pid == -1) {
            pid = DialogUtils.findPid(main, "com.welveria.droidsdm", main.processTag);
            ++i;
            try { Thread.sleep(100L); } catch (Exception ignored) {}
        }
        main.handler.post(new AttachDebuggerRunnable(this, pid));
    }
}
