/*
 * When run, calls main.runScheduledTask, letting that call be passed around wherever a Runnable is
 * expected.
 */
package com.welveria.droida;

class ScheduledTaskRunnable implements Runnable {
    final CCompilerMain main;

    ScheduledTaskRunnable(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.runScheduledTask();
    }
}
