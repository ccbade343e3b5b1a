/*
 * Same as ScrollRefreshRunnable except that editor.i is left unchanged: it calls n(), then scrolls
 * to x 0 and keeps scroll y.
 */
package com.welveria.droida;

class ScrollRefreshRunnableAlt implements Runnable {
    final CCompilerMain main;

    ScrollRefreshRunnableAlt(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.editor.n();
        main.editor.scrollTo(0, main.editor.getScrollY());
    }
}
