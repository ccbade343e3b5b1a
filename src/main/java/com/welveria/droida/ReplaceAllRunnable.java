package com.welveria.droida;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Saves the search options, then keeps replacing until none remain or replaceText returns -1.
 */
class ReplaceAllRunnable implements Runnable {
    final CCompilerMain main;
    private final SharedPreferences prefs;
    private final CheckBox checkBox;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final CheckBox checkBox4;
    private final EditText findField;
    private final EditText replaceField;

    ReplaceAllRunnable(CCompilerMain main, SharedPreferences preferences, CheckBox box, CheckBox box1, CheckBox box2, CheckBox box3, EditText text, EditText text1) {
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
        main.saveSearchOptions(prefs, checkBox, checkBox2, checkBox3, checkBox4);
        String findText = CCompilerMain.textOf(findField);
        String text = main.getEditorText();
        // number of occurrences of the search text in the document (none for an empty search text)
        main.remainingReplacements = findText.length() == 0 ? 0 : (text.length() - text.replace(findText, "").length()) / findText.length();
        // Stops when replaceText returns -1 or the remaining count reaches zero, so it cannot loop
        // past the counted matches.
        while (main.replaceText(findField, replaceField, checkBox, checkBox2) != -1 && main.remainingReplacements > 0) {}
    }
}
