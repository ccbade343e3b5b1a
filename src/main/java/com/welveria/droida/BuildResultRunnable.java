/*
 * Finishes a build once its terminal session ends: it stores the session output, marks success
 * when the output contains errorcode:0, and otherwise stores an error message built from that
 * output. The output path is deleted on success or when deleteFiles is set. Then the build mode is
 * recorded, the wake lock released, the progress dialog dismissed and the optional onDone callback
 * run.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.os.PowerManager;

import java.io.File;

class BuildResultRunnable implements Runnable {
    final CCompilerMain main;
    private final TermSession session;
    private final boolean deleteFiles;
    private final String outputPath;
    private final int mode;
    private final PowerManager.WakeLock wakeLock;
    private final AlertDialog dialog;
    private final Runnable onDone;
    BuildResultRunnable(CCompilerMain main, TermSession session, boolean deleteFiles, String outputPath, int mode, PowerManager.WakeLock wakeLock, AlertDialog dialog, Runnable onDone) {
        this.main = main;
        this.session = session;
        this.deleteFiles = deleteFiles;
        this.outputPath = outputPath;
        this.mode = mode;
        this.wakeLock = wakeLock;
        this.dialog = dialog;
        this.onDone = onDone;
    }
    public void run() {
        main.lastOutput = session.getOutput();
        // This class never sets success to false; when the marker is missing, the flag keeps
        // whatever value it already had.
        if (main.lastOutput.contains("errorcode:0")) {
            main.success = true;
        } else {
            main.lastError = main.buildErrorMessage(true, main.lastOutput);
        }
        if (main.success || deleteFiles) {
            DialogUtils.deleteRecursive(new File(outputPath));
        }
        main.buildMode = mode;
        wakeLock.release();
        dialog.dismiss();
        if (onDone != null) onDone.run();
    }
}
