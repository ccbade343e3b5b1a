/*
 * Dismisses the clicked dialog; the click handler does not use the stored main screen.
 */
package com.welveria.droida;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    DismissDialogListener(CCompilerMain main) { this.main = main; }
    public void onClick(DialogInterface dlg, int which) { dlg.dismiss(); }
}
