/*
 * Repeatedly asks the editor's web page to copy HTML into its textarea until waitingForJs becomes
 * false, waiting 10 ms on jsLock between tries. It gives up after 501 tries, at least five
 * seconds. Then it cleans up the given path and id and reports completion through onWorkDone.
 */
package com.welveria.droida;

class WaitForJsRunnable implements Runnable {
    final CCompilerMain main;
    private final String path;
    private final int id;
    WaitForJsRunnable(CCompilerMain main, String path, int id) {
        this.main = main;
        this.path = path;
        this.id = id;
    }
    public void run() {
        int count = 0;
        main.waitingForJs = true;
        try {
            synchronized (main.jsLock) {
                while (main.waitingForJs) {
                    main.evalJs("frame_editor.document.getElementById(\"textarea\").focus();frame_editor.document.getElementById(\"textarea\").value=window.HTMLOUT.getHTML();window.HTMLOUT.showHTML_finish();");
                    // wait releases jsLock, so another thread can clear the flag and notify to end
                    // the loop early.
                    main.jsLock.wait(10L);
                    ++count;
                    if (count > 500) main.waitingForJs = false;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        main.cleanupPath(path);
        main.cleanupId(id);
        main.onWorkDone();
    }
}
