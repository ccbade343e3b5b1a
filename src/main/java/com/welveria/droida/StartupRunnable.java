/*
 * Runs main.initialize(), then loads entries and refreshes the view only when the shared
 * CompletionList.completions collection is not empty.
 */
package com.welveria.droida;

class StartupRunnable implements Runnable {
    final CCompilerMain main;

    StartupRunnable(CCompilerMain ccompilermain) {
        main = ccompilermain;
    }

    @Override
    public void run() {
        main.initialize();
        if (!CompletionList.completions.isEmpty())
        {
            main.loadEntries();
            main.refreshView();
        }
    }
}
