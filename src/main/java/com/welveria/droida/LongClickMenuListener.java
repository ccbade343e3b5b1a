/*
 * Long-press handler that opens save-as through main.saveFileAs and always returns true, so the
 * press is consumed and no click follows.
 */
package com.welveria.droida;

import android.view.View;

class LongClickMenuListener implements View.OnLongClickListener {
    final CCompilerMain main;

    LongClickMenuListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View view) {
        main.saveFileAs();
        return true;
    }
}
