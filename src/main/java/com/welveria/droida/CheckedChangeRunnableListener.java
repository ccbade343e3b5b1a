/*
 * Turns a Runnable into a checked-change listener. Every change of checked state runs the stored
 * action, whichever button changed and whatever its new state is.
 */
package com.welveria.droida;

import android.widget.CompoundButton;

class CheckedChangeRunnableListener implements CompoundButton.OnCheckedChangeListener {
    final CCompilerMain main;
    private final Runnable action;

    CheckedChangeRunnableListener(CCompilerMain main, Runnable action) {
        this.main = main;
        this.action = action;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        action.run();
    }
}
