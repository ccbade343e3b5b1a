/*
 * Performs replace-all for the find dialog. It first saves the check box options. It then counts
 * the search text in the editor text into main.remainingReplacements. Finally it calls
 * main.replaceText repeatedly with the dialog's fields.
 */
package com.welveria.droida;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

class ReplaceAllRunnable implements Runnable {
    final CCompilerMain main;
    private final SharedPreferences prefs;
    private final CheckBox matchCase;
    private final CheckBox wholeWord;
    private final CheckBox showReplace;
    private final CheckBox closeAfter;
    private final EditText findField;
    private final EditText replaceField;

    ReplaceAllRunnable(CCompilerMain main, SharedPreferences preferences, CheckBox matchCase, CheckBox wholeWord, CheckBox showReplace, CheckBox closeAfter, EditText findField, EditText replaceField) {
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
        String findText = CCompilerMain.textOf(findField);
        String text = main.getEditorText();
        // number of occurrences of the search text in the document (none for an empty search text)
        main.remainingReplacements = findText.length() == 0 ? 0 : (text.length() - text.replace(findText, "").length()) / findText.length();
        // replaceText is called before the counter is tested. The loop ends on a -1 result or when
        // main.remainingReplacements is not positive, so a count of 0, such as from an empty
        // search text, allows exactly one call.
        while (main.replaceText(findField, replaceField, matchCase, wholeWord) != -1 && main.remainingReplacements > 0) {}
    }
}
