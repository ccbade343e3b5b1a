package com.welveria.droida;

/**
 * Closes the last tab, asking to save it, until one empty tab is left, then finishes.
 */
class RetryOrFinishRunnable implements Runnable {
    final CCompilerMain main;

    RetryOrFinishRunnable(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.tabManager.tabCount <= 1 && main.tabManager.isCurrentTabEmpty()) {
            main.onStepsFinished();
        } else {
            // Passes itself as the callback, so each step leads to the next check.
            main.tabManager.removeTabThen(main.tabManager.tabCount - 1, main.tabManager.tabCount - 1, this);
        }
    }
}
