/*
 * Shows the build report as an error message when the build failed, or as a short toast when it
 * succeeded.
 */
package com.welveria.droida;

class ReportRunnable implements Runnable {
    final CCompilerMain main;
    ReportRunnable(CCompilerMain main) { this.main = main; }
    public void run() {
        if (!main.success)
            DialogUtils.showErrorMessage(main, main.buildReport(true));
        else
            DialogUtils.showShortToast(main, main.buildReport(true));
    }
}
