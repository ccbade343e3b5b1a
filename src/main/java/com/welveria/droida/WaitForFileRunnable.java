/*
 * Waits for the pid file to appear for at most 100 polls of 100 ms, about ten seconds, then posts
 * AttachPidRunnable to the handler whether or not the file appeared.
 */
package com.welveria.droida;

import java.io.File;

class WaitForFileRunnable implements Runnable {
    final CCompilerMain main;
    WaitForFileRunnable(CCompilerMain main) { this.main = main; }
    public void run() {
        int i = 0;
        while (i < 100 && !new File(main.pidFilePath).exists()) {
            ++i;
            try { Thread.sleep(100L); } catch (Exception ignored) {}
        }
        main.handler.post(new AttachPidRunnable(this));
    }
}
