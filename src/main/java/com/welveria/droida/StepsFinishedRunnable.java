/*
 * When run, calls main.onStepsFinished, wrapping that call as a Runnable for code that takes one.
 */
package com.welveria.droida;

class StepsFinishedRunnable implements Runnable {
    final CCompilerMain main;

    StepsFinishedRunnable(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.onStepsFinished();
    }
}
