/*
 * Parses the line field as an integer and passes it to main.gotoLine. Empty or non-numeric text
 * throws NumberFormatException, which is caught and printed, so no jump happens and the dialog
 * code sees no error.
 */
package com.welveria.droida;

import android.widget.EditText;

class GotoLineRunnable implements Runnable {
    final CCompilerMain main;
    private final EditText lineField;

    GotoLineRunnable(CCompilerMain main, EditText text) {
        this.main = main;
        this.lineField = text;
    }

    @Override
    public void run() {
        try {
            main.gotoLine(Integer.parseInt(CCompilerMain.textOf(lineField)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
