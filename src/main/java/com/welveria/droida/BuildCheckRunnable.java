/*
 * Computes the build report, then shows it as an error if main.success is false, or runs onReady
 * otherwise.
 */
package com.welveria.droida;

class BuildCheckRunnable implements Runnable {
    final CCompilerMain main;
    private final Runnable onReady;
    BuildCheckRunnable(CCompilerMain main, Runnable onReady) { this.main = main; this.onReady = onReady; }
    public void run() {
        final String report = main.buildReport(true);
        if (!main.success) {
            DialogUtils.showErrorMessage(main, report);
        } else {
            onReady.run();
        }
    }
}
