/*
 * Forwards only key-down events to the main screen. Key-up and other actions return false, so the
 * view handles them itself.
 */
package com.welveria.droida;

import android.view.KeyEvent;
import android.view.View;

class EditorKeyListener implements View.OnKeyListener {
    final CCompilerMain main;
    EditorKeyListener(CCompilerMain main) { this.main = main; }
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN && main.onKeyEvent(keyCode, event);
    }
}
