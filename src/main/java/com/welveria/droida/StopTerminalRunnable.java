/*
 * Stops and then closes the main screen's terminal, in that order, as one posted task.
 */
package com.welveria.droida;

class StopTerminalRunnable implements Runnable {
    final CCompilerMain main;
    StopTerminalRunnable(CCompilerMain main) { this.main = main; }
    public void run() {
        main.terminal.stop();
        main.terminal.close();
    }
}
