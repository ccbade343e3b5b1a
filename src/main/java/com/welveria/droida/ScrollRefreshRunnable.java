/*
 * Sets editor.i to 0, calls editor.n(), then scrolls back to x 0 while keeping the current
 * vertical scroll position.
 */
package com.welveria.droida;

class ScrollRefreshRunnable implements Runnable {
    final CCompilerMain main;

    ScrollRefreshRunnable(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.editor.i = 0;
        main.editor.n();
        main.editor.scrollTo(0, main.editor.getScrollY());
    }
}
