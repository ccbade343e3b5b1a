/*
 * Wraps the main screen's buildProject call so it can be posted as a task.
 */
package com.welveria.droida;

class BuildRunnable implements Runnable {
    final CCompilerMain main;
    BuildRunnable(CCompilerMain main) { this.main = main; }
    public void run() { main.buildProject(); }
}
