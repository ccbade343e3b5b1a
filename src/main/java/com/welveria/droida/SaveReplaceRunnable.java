package com.welveria.droida;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Saves the search checkbox states, then replaces one match of the find text.
 */
class SaveReplaceRunnable implements Runnable {
    final CCompilerMain main;
    private final SharedPreferences prefs;
    private final CheckBox checkBox;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final CheckBox checkBox4;
    private final EditText findField;
    private final EditText replaceField;

    SaveReplaceRunnable(CCompilerMain main, SharedPreferences preferences, CheckBox box, CheckBox box1, CheckBox box2, CheckBox box3, EditText text, EditText text1) {
        this.main = main;
        this.prefs = preferences;
        this.checkBox = box;
        this.checkBox2 = box1;
        this.checkBox3 = box2;
        this.checkBox4 = box3;
        this.findField = text;
        this.replaceField = text1;
    }

    @Override
    public void run() {
        // Options are saved before replacing so the choice persists regardless of the outcome.
        main.saveSearchOptions(prefs, checkBox, checkBox2, checkBox3, checkBox4);
        main.replaceText(findField, replaceField, checkBox, checkBox2);
    }
}
