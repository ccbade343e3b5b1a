package com.welveria.droida;

/**
 * Steps back one at a time until at or before step 1 and done, then finishes.
 */
class RetryOrFinishRunnable implements Runnable {
    final CCompilerMain main;

    RetryOrFinishRunnable(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.stepTracker.current <= 1 && main.stepTracker.isDone()) {
            main.onStepsFinished();
        } else {
            // Passes itself as the callback, so each step leads to the next check.
            main.stepTracker.stepTo(main.stepTracker.current - 1, main.stepTracker.current - 1, this);
        }
    }
}
