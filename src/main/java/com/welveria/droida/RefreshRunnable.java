/*
 * Calls the main screen's doReset when RefreshOnClickListener posts it.
 */
package com.welveria.droida;

class RefreshRunnable implements Runnable {
    final RefreshOnClickListener listener;
    RefreshRunnable(RefreshOnClickListener listener) { this.listener = listener; }
    public void run() { listener.main.doReset(); }
}
