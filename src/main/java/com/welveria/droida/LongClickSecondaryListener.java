/*
 * Long-press handler that calls main.showSecondaryActions and always returns true, consuming the
 * press so no ordinary click follows.
 */
package com.welveria.droida;

import android.view.View;

class LongClickSecondaryListener implements View.OnLongClickListener {
    final CCompilerMain main;

    LongClickSecondaryListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View view) {
        main.showSecondaryActions();
        return true;
    }
}
