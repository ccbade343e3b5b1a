package com.welveria.qtloader;

import java.util.ArrayList;
import java.util.List;

/**
 * What the .dep files name, sorted by readDependencies: "jar/" entries, the short names of
 * "lib/lib*.so" entries ("lib/libQt5Core.so" gives "Qt5Core"), other ".so" files, and the rest.
 */
public class Dependencies {
    final QtLoader qtLoader;
    /**
     * The lists keep first-seen order from readDependencies. libs holds short names, which
     * loadDependencies turns back into "lib/lib<name>.so" paths.
     */
    public final List<String> jars = new ArrayList<String>();
    public final List<String> libs = new ArrayList<String>();
    public final List<String> sos = new ArrayList<String>();
    public final List<String> others = new ArrayList<String>();

    Dependencies(QtLoader qtLoader) {
        this.qtLoader = qtLoader;
    }
}
