/*
 * Forwards two bundle callbacks to CCompilerMain: a passes the bundle to restoreState, b passes it
 * to saveState, and objects of any other type are ignored.
 */
package com.welveria.droida;

import android.os.Bundle;

class CCompilerAppCallbacks implements com.b.a.e {
    final CCompilerApplication application;

    CCompilerAppCallbacks(CCompilerApplication ccompilerapplication) {
        application = ccompilerapplication;
    }

    @Override
    public void a(Object o, Bundle bundle) {
        if (o instanceof CCompilerMain)
            ((CCompilerMain) o).restoreState(bundle);
    }

    @Override
    public void b(Object o, Bundle bundle) {
        if (o instanceof CCompilerMain)
            ((CCompilerMain) o).saveState(bundle);
    }
}
