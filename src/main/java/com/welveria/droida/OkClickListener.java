/*
 * Dialog button listener that runs the Runnable given at construction on each click, ignoring
 * which dialog and button index triggered it.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    private final Runnable onOk;

    OkClickListener(CCompilerMain ccompilermain, Runnable runnable) {
        main = ccompilermain;
        onOk = runnable;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        onOk.run();
    }
}
