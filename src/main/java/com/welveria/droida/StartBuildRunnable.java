/*
 * Wraps main.runBuild(true) so the build can be started as a posted task.
 */
package com.welveria.droida;

class StartBuildRunnable implements Runnable {
    final CCompilerMain main;
    StartBuildRunnable(CCompilerMain main) { this.main = main; }
    public void run() { main.runBuild(true); }
}
