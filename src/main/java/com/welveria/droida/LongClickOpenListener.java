/*
 * Long-press handler that calls main.openRecentFiles and always returns true, so the long press is
 * consumed and no click is delivered.
 */
package com.welveria.droida;

import android.view.View;

class LongClickOpenListener implements View.OnLongClickListener {
    final CCompilerMain main;

    LongClickOpenListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View view) {
        main.openRecentFiles();
        return true;
    }
}
