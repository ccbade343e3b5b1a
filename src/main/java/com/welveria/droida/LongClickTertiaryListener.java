/*
 * Long-press handler that calls main.showTertiaryActions and always returns true, consuming the
 * press so no ordinary click follows.
 */
package com.welveria.droida;

import android.view.View;

class LongClickTertiaryListener implements View.OnLongClickListener {
    final CCompilerMain main;

    LongClickTertiaryListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onLongClick(View view) {
        main.showTertiaryActions();
        return true;
    }
}
