/*
 * Builds the editor's text-selection action bar and sends its button presses to the main screen's
 * context-menu handler. Items get ids 0 to 5 (select all, cut, copy, paste, undo, redo). Each item
 * is added only when it applies: cut and copy need an editable editor with a non-empty selection,
 * paste needs clipboard text, and undo and redo need history. Prepare rebuilds the whole menu
 * through create, so the items match the current state each time the bar is refreshed.
 */
package com.welveria.droida;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class ActionModeCallback implements ActionMode.Callback {
    final CCompilerMain main;
    ActionModeCallback(CCompilerMain main) { this.main = main; }
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = main.onContextItemSelected(item);
        // The action mode ends after every click, whether or not the item was handled, so the bar
        // closes once an item is used.
        main.endActionMode();
        return handled;
    }
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Clearing first keeps repeated calls from onPrepareActionMode from adding the items
        // twice.
        menu.clear();
        menu.add(0, 0, 0, "Select all").setIcon(DialogUtils.resolveActionModeDrawable(main, 0)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (main.editor.isEditable() && main.editor.getSelectionStart() != main.editor.getSelectionEnd()) {
            menu.add(0, 1, 0, "Cut").setIcon(DialogUtils.resolveActionModeDrawable(main, 2)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 2, 0, "Copy").setIcon(DialogUtils.resolveActionModeDrawable(main, 1)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // A clipboard failure only drops the Paste item, and an empty string counts as no text.
        try {
            ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = cb.getText();
            if (text != null && !text.equals(""))
                menu.add(0, 3, 0, "Paste").setIcon(DialogUtils.resolveActionModeDrawable(main, 3)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception ignored) {}
        if (main.editor.getUndoManager().canUndo())
            menu.add(0, 4, 0, "Undo").setIcon(DialogUtils.resolveActionModeDrawable(main, 4)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (main.editor.getUndoManager().canRedo())
            menu.add(0, 5, 0, "Redo").setIcon(DialogUtils.resolveActionModeDrawable(main, 5)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    /**
     * Clears the main screen's reference so it does not keep a finished mode.
     */
    public void onDestroyActionMode(ActionMode mode) { main.actionMode = null; }
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return onCreateActionMode(mode, menu); }
}
