package com.welveria.droida;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    CancelDialogListener(CCompilerMain main) { this.main = main; }
    public void onClick(DialogInterface dlg, int which) { dlg.dismiss(); }
}
