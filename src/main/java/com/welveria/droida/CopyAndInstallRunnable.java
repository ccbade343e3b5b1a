/*
 * Finishes an APK build. It copies dir+fileName to the main binary path, reads the session output,
 * and installs the copied APK only when the output contains errorcode:0 and the copy worked;
 * otherwise it stores an error message. Then, as in BuildResultRunnable, it records the build
 * mode, releases the wake lock, dismisses the dialog and runs onDone if one was given.
 */
package com.welveria.droida;

import android.app.AlertDialog;
import android.os.PowerManager;

import java.io.File;

class CopyAndInstallRunnable implements Runnable {
    final CCompilerMain main;
    private final String dir;
    private final String fileName;
    private final TermSession session;
    private final int mode;
    private final PowerManager.WakeLock wakeLock;
    private final AlertDialog dialog;
    private final Runnable onDone;
    CopyAndInstallRunnable(CCompilerMain main, String dir, String fileName, TermSession session, int mode, PowerManager.WakeLock wakeLock, AlertDialog dialog, Runnable onDone) {
        this.main = main;
        this.dir = dir;
        this.fileName = fileName;
        this.session = session;
        this.mode = mode;
        this.wakeLock = wakeLock;
        this.dialog = dialog;
        this.onDone = onDone;
    }
    public void run() {
        boolean copied = false;
        // A missing output file leaves copied false, which sends even a successful compile to the
        // error branch.
        if (new File(dir + fileName).exists()) {
            try {
                main.copyFile(new File(dir + fileName), new File(main.binaryPath));
                copied = true;
            } catch (Exception ignored) {}
        }
        main.lastOutput = session.getOutput();
        if (main.lastOutput.contains("errorcode:0") && copied) {
            main.success = true;
            DialogUtils.installApk(main, main.binaryPath);
        } else {
            // The flag is true when the compile failed. When the compile passed, reaching this
            // branch means the copy failed, so the flag is false.
            main.lastError = main.buildErrorMessage(!main.lastOutput.contains("errorcode:0") ? true : copied, main.lastOutput);
        }
        main.buildMode = mode;
        wakeLock.release();
        dialog.dismiss();
        if (onDone != null) onDone.run();
    }
}
