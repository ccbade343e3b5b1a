/*
 * Dismisses the dialog first, then posts the main screen's reset through RefreshRunnable instead
 * of running it inside the click.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class RefreshOnClickListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    RefreshOnClickListener(CCompilerMain main) { this.main = main; }
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        main.postTask(new RefreshRunnable(this));
    }
}
