/*
 * Wraps the main screen's refreshAll call so it can run as a posted task.
 */
package com.welveria.droida;

class UpdateRunnable implements Runnable {
    final CCompilerMain main;
    UpdateRunnable(CCompilerMain main) { this.main = main; }
    public void run() { main.refreshAll(); }
}
