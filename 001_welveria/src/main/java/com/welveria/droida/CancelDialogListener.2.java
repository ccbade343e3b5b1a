package com.welveria.droida;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  public void onClick(DialogInterface dialog, int which) {
    // Cancel rather than dismiss, so any cancel listener on the dialog also runs.
    dialog.cancel();
  }
}
