/*
 * Routes the view's key events to main.handleKeyDown. The && short-circuit means handleKeyDown is
 * never called for other actions, and its return value decides whether the key is consumed.
 */
package com.welveria.droida;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles only key-down events; key-up events pass through unhandled.
 */
class KeyDownListener implements View.OnKeyListener {
    final CCompilerMain main;

    KeyDownListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN && main.handleKeyDown(keyCode, event);
    }
}
