/*
 * Handles one find step from the dialog. It saves all four check box states through
 * main.saveSearchOptions first, then calls main.findText with the search field, the match-case and
 * whole-word boxes, and a fixed final argument of 1.
 */
package com.welveria.droida;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

class SaveSettingsRunnable implements Runnable {
    final CCompilerMain main;
    private final SharedPreferences prefs;
    private final CheckBox matchCase;
    private final CheckBox wholeWord;
    private final CheckBox showReplace;
    private final CheckBox closeAfter;
    private final EditText textField;

    SaveSettingsRunnable(CCompilerMain main, SharedPreferences preferences, CheckBox matchCase, CheckBox wholeWord, CheckBox showReplace, CheckBox closeAfter, EditText text) {
        this.main = main;
        this.prefs = preferences;
        this.matchCase = matchCase;
        this.wholeWord = wholeWord;
        this.showReplace = showReplace;
        this.closeAfter = closeAfter;
        this.textField = text;
    }

    @Override
    public void run() {
        main.saveSearchOptions(prefs, matchCase, wholeWord, showReplace, closeAfter);
        main.findText(textField, matchCase, wholeWord, 1);
    }
}
