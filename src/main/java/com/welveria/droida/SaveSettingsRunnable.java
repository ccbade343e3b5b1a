package com.welveria.droida;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Saves the search checkbox states, then searches for the field's text.
 */
class SaveSettingsRunnable implements Runnable {
    final CCompilerMain main;
    private final SharedPreferences prefs;
    private final CheckBox checkBox;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final CheckBox checkBox4;
    private final EditText textField;

    SaveSettingsRunnable(CCompilerMain main, SharedPreferences preferences, CheckBox box, CheckBox box1, CheckBox box2, CheckBox box3, EditText text) {
        this.main = main;
        this.prefs = preferences;
        this.checkBox = box;
        this.checkBox2 = box1;
        this.checkBox3 = box2;
        this.checkBox4 = box3;
        this.textField = text;
    }

    @Override
    public void run() {
        // Options are saved first so they persist even if the search fails.
        main.saveSearchOptions(prefs, checkBox, checkBox2, checkBox3, checkBox4);
        // Only the first two checkboxes affect the search itself; the last argument is always 1.
        main.findText(textField, checkBox, checkBox2, 1);
    }
}
