/*
 * Makes the replace controls of the find dialog follow the showReplace check box. The replace
 * button, replace-all button, replace field and label are all set VISIBLE together or all GONE
 * together, and the dialog title switches between two fixed strings. GONE rather than INVISIBLE
 * lets the layout drop the space those views took. Running it again with the same check box state
 * gives the same result, so it can be called on every toggle.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

class FindPanelToggleRunnable implements Runnable {
    final CCompilerMain main;
    private final CheckBox showReplace;
    private final Button replaceButton;
    private final Button replaceAllButton;
    private final EditText replaceField;
    private final TextView replaceLabel;
    private final AlertDialog dialog;

    FindPanelToggleRunnable(CCompilerMain main, CheckBox showReplace, Button replaceButton, Button replaceAllButton, EditText replaceField, TextView replaceLabel, AlertDialog dialog) {
        this.main = main;
        this.showReplace = showReplace;
        this.replaceButton = replaceButton;
        this.replaceAllButton = replaceAllButton;
        this.replaceField = replaceField;
        this.replaceLabel = replaceLabel;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Checked: reveals all four replace controls at once, so the dialog never shows only some
        // of them.
        if (showReplace.isChecked()) {
            replaceButton.setVisibility(View.VISIBLE);
            replaceAllButton.setVisibility(View.VISIBLE);
            replaceField.setVisibility(View.VISIBLE);
            replaceLabel.setVisibility(View.VISIBLE);
            dialog.setTitle("\u67e5\u627e/\u66ff\u6362");
        } else {
            replaceButton.setVisibility(View.GONE);
            replaceAllButton.setVisibility(View.GONE);
            replaceField.setVisibility(View.GONE);
            replaceLabel.setVisibility(View.GONE);
            dialog.setTitle("\u67e5\u627e");
        }
    }
}
