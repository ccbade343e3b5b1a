/*
 * Completes the word at the caret with the tapped suggestion, then adds punctuation chosen by the
 * item's kind character. 'f' gets parentheses and possibly a semicolon, 'T' gets angle brackets,
 * 't' gets a space and 'n' gets "::". All edits go through CCompilerMain's insert and caret
 * methods, and finishCompletion is called last for every item.
 */
package com.welveria.droida;

import android.view.View;
import android.widget.AdapterView;

class CompletionItemClickListener implements AdapterView.OnItemClickListener {
    final CCompilerMain main;

    CompletionItemClickListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        CompletionItem item = (CompletionItem) CompletionList.completions.get(position);
        // Inserts only the untyped rest of the name. For example, with word start 10, caret 13
        // (after "pri") and name "printf", substring(3) gives "ntf".
        main.insertText(item.name.substring(main.getCaretPosition() - CompletionList.getWordStart()), main.getCaretPosition());
        if (item.kind == 'f') {
            main.insertText("()", main.getCaretPosition());
            main.setCaretPosition(main.getCaretPosition() - 1);
            String text = main.getEditorText();
            int start = main.getCaretPosition() + 1;
            // Finds the next newline (character 10) after the position just past the closing
            // parenthesis.
            int indexOf = text.indexOf(10, start);
            // append a semicolon when the rest of the line is blank
            if (indexOf - start < 32 && (indexOf == -1 || start == indexOf || text.substring(start, indexOf).trim().isEmpty())) {
                main.insertText(";", start);
                main.setCaretPosition(start - 1);
            }
        }
        if (item.kind == 'T') {
            main.insertText("<>", main.getCaretPosition());
            main.setCaretPosition(main.getCaretPosition() - 1);
        }
        if (item.kind == 't') {
            main.insertText(" ", main.getCaretPosition());
        }
        if (item.kind == 'n') {
            main.insertText("::", main.getCaretPosition());
            // After inserting "::", passes ':' to handleTypedChar as if it had been typed.
            main.handleTypedChar(':');
        }
        main.finishCompletion();
    }
}
