package com.welveria.droida;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows or hides the replace controls and changes the dialog title to match the checkbox.
 */
class FindPanelToggleRunnable implements Runnable {
    final CCompilerMain main;
    private final CheckBox checkBox;
    private final Button button;
    private final Button button2;
    private final EditText textField;
    private final TextView label;
    private final AlertDialog dialog;

    FindPanelToggleRunnable(CCompilerMain main, CheckBox box, Button button, Button button1, EditText text, TextView view, AlertDialog dialog) {
        this.main = main;
        this.checkBox = box;
        this.button = button;
        this.button2 = button1;
        this.textField = text;
        this.label = view;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // When checked, both buttons, the text field and the label are shown together; otherwise
        // all four are removed from layout.
        if (checkBox.isChecked()) {
            button.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            textField.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            dialog.setTitle("\u67e5\u627e/\u66ff\u6362");
        } else {
            button.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            textField.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            dialog.setTitle("\u67e5\u627e");
        }
    }
}
