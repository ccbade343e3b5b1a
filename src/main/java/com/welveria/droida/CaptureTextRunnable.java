/*
 * Copies the text field's current contents into the static CCompilerMain.savedInputText each time
 * it runs, so other code can read that text later.
 */
package com.welveria.droida;

import android.widget.EditText;

class CaptureTextRunnable implements Runnable {
    private final EditText textField;

    CaptureTextRunnable(EditText text) {
        this.textField = text;
    }

    @Override
    public void run() {
        CCompilerMain.savedInputText = textField.getText().toString();
    }
}
