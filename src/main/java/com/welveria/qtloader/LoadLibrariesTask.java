package com.welveria.qtloader;

/**
 * Callback of the install prompt that loadLibraries shows: loads the libraries once Qt is in
 * place, and does nothing when the install failed.
 */
class LoadLibrariesTask implements Runnable {
    final QtLoader qtLoader;
    private final String[] libraryNames;

    LoadLibrariesTask(QtLoader qtLoader, String[] libraryNames) {
        this.qtLoader = qtLoader;
        this.libraryNames = libraryNames;
    }

    public void run() {
        // Qt is checked again rather than trusting the install, so loading never runs against a
        // missing or mismatched Qt.
        if (qtLoader.isQtInstalled()) {
            qtLoader.loadDependencies(libraryNames);
        }
    }
}
