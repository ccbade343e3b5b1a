/*
 * Wraps the main screen's saveProject call so it can be posted as a task.
 */
package com.welveria.droida;

class SaveRunnable implements Runnable {
    final CCompilerMain main;
    SaveRunnable(CCompilerMain main) { this.main = main; }
    public void run() { main.saveProject(); }
}
