/*
 * When run, clears the busy flag of the CCompilerMain that it reaches through its owning
 * ResetCallbackRunnable.
 */
package com.welveria.droida;

class ClearFlagRunnable implements Runnable {
    final ResetCallbackRunnable owner;

    ClearFlagRunnable(ResetCallbackRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.main.busy = false;
    }
}
