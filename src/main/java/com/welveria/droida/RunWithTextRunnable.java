/*
 * Stores the field's text in main.runArgs and sets main.useRunArgs before calling main.Run(null),
 * so both values are in place by the time Run starts.
 */
package com.welveria.droida;

import android.widget.EditText;

class RunWithTextRunnable implements Runnable {
    final CCompilerMain main;
    private final EditText textField;

    RunWithTextRunnable(CCompilerMain main, EditText text) {
        this.main = main;
        this.textField = text;
    }

    @Override
    public void run() {
        main.runArgs = CCompilerMain.textOf(textField);
        main.useRunArgs = true;
        main.Run(null);
    }
}
