/*
 * Long-press handler that calls main.DelFile with the pressed view and always returns true, so no
 * ordinary click follows the long press.
 */
package com.welveria.droida;

import android.view.View;

class LongClickDeleteListener implements View.OnLongClickListener {
    final CCompilerMain main;

    LongClickDeleteListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View view) {
        main.DelFile(view);
        return true;
    }
}
