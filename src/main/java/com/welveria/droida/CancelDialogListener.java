package com.welveria.droida;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;
    CancelDialogListener(CCompilerMain main) { this.main = main; }
    CancelDialogListener() { this(null); }
    // Without a main screen, cancel rather than dismiss, so any cancel listener on the dialog also runs.
    public void onClick(DialogInterface dlg, int which) { if (main != null) dlg.dismiss(); else dlg.cancel(); }
}
