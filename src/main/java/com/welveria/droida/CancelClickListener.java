/*
 * Dialog button listener that runs the Runnable given at construction on every click, whichever
 * dialog or button index it is called with.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    private final Runnable onCancel;

    CancelClickListener(CCompilerMain ccompilermain, Runnable runnable) {
        main = ccompilermain;
        onCancel = runnable;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        onCancel.run();
    }
}
