/*
 * Runs the built program unless buildMode is 5; in that case it only shows a toast saying a
 * library can't run.
 */
package com.welveria.droida;

class RunProgramRunnable implements Runnable {
    final CCompilerMain main;
    RunProgramRunnable(CCompilerMain main) { this.main = main; }
    public void run() {
        if (main.buildMode == 5)
            DialogUtils.showShortToast(main, "Can't run library");
        else
            main.runProgram();
    }
}
