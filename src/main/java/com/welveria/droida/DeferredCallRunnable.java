/*
 * When run, hands the stored action to main.runDeferred, so that call can be passed around as a
 * Runnable.
 */
package com.welveria.droida;

class DeferredCallRunnable implements Runnable {
    final CCompilerMain main;
    private final Runnable action;

    DeferredCallRunnable(CCompilerMain main, Runnable action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void run() {
        main.runDeferred(action);
    }
}
