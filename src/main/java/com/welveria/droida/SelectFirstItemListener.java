/*
 * Selects the first index parsed from the main screen's selected items, then closes the dialog. An
 * empty parse result throws before the dialog is dismissed.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;

class SelectFirstItemListener implements View.OnClickListener {
    final CCompilerMain main;
    private final AlertDialog dialog;
    SelectFirstItemListener(CCompilerMain main, AlertDialog dialog) { this.main = main; this.dialog = dialog; }
    public void onClick(View v) {
        main.setSelectedIndex(main.parseSelection(main.getSelectedItems())[0]);
        dialog.dismiss();
    }
}
