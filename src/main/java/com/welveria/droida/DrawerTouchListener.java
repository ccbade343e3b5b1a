/*
 * Passes every touch on the view to main.gestureDetector and returns its result, so a touch counts
 * as consumed only when the detector handled it.
 */
package com.welveria.droida;

import android.view.MotionEvent;
import android.view.View;

class DrawerTouchListener implements View.OnTouchListener {
    final CCompilerMain main;

    DrawerTouchListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return main.gestureDetector.onTouchEvent(event);
    }
}
