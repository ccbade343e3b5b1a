/*
 * Detects one swipe gesture and calls main.Run(null) for it. It returns true only in that case, so
 * any other fling stays unconsumed for other handlers.
 */
package com.welveria.droida;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CCompilerMain main;

    FlingGestureListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null; such flings are ignored.
        if (e2 == null || e1 == null) {
            return false;
        }
        // Worked case: start x 400 and end x 250 give a dx of -150, past the 100-pixel distance.
        // With velocityX -1500 and velocityY 500, the check 1500 > max(1000, 1000) holds and
        // velocityX is not positive, so Run is called.
        float dx = e2.getX() - e1.getX();
        float absVelX = Math.abs(velocityX);
        float absVelY = Math.abs(velocityY);
        // a fast, mostly horizontal leftward fling starts a run
        if (Math.abs(dx) > 100.0f && absVelX > Math.max(1000.0, absVelY * 2.0) && !(velocityX > 0.0f)) {
            main.Run(null);
            return true;
        }
        return false;
    }
}
