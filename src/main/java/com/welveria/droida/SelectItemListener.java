/*
 * Takes the index from the second space-separated word of the tapped row's text and selects it,
 * then closes the dialog. Example: a row reading Item 3 selects index 3, while a row without a
 * numeric second word throws.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SelectItemListener implements AdapterView.OnItemClickListener {
    final CCompilerMain main;
    private final AlertDialog dialog;
    SelectItemListener(CCompilerMain main, AlertDialog dialog) { this.main = main; this.dialog = dialog; }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tv = (TextView) view;
        main.setSelectedIndex(Integer.parseInt(tv.getText().toString().split(" ")[1]));
        dialog.dismiss();
    }
}
