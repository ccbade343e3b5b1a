/*
 * When run, calls main.startWithCallback with a ClearFlagRunnable tied to this object; that
 * callback clears main.busy once it is invoked.
 */
package com.welveria.droida;

class ResetCallbackRunnable implements Runnable {
    final CCompilerMain main;

    ResetCallbackRunnable(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.startWithCallback(new ClearFlagRunnable(this));
    }
}
