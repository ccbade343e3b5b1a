/*
 * Handles a single replace from the find dialog. It saves the four check box states through
 * main.saveSearchOptions first. It then calls main.replaceText once with the find and replace
 * fields and the match-case and whole-word boxes. Unlike ReplaceAllRunnable, it leaves
 * main.remainingReplacements untouched and ignores replaceText's return value.
 */
package com.welveria.droida;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

class SaveReplaceRunnable implements Runnable {
    final CCompilerMain main;
    private final SharedPreferences prefs;
    private final CheckBox matchCase;
    private final CheckBox wholeWord;
    private final CheckBox showReplace;
    private final CheckBox closeAfter;
    private final EditText findField;
    private final EditText replaceField;

    SaveReplaceRunnable(CCompilerMain main, SharedPreferences preferences, CheckBox matchCase, CheckBox wholeWord, CheckBox showReplace, CheckBox closeAfter, EditText findField, EditText replaceField) {
        this.main = main;
        this.prefs = preferences;
        this.matchCase = matchCase;
        this.wholeWord = wholeWord;
        this.showReplace = showReplace;
        this.closeAfter = closeAfter;
        this.findField = findField;
        this.replaceField = replaceField;
    }

    @Override
    public void run() {
        main.saveSearchOptions(prefs, matchCase, wholeWord, showReplace, closeAfter);
        main.replaceText(findField, replaceField, matchCase, wholeWord);
    }
}
