/*
 * Reads the pid that the started program wrote to a file and attaches the debugger to it through
 * the debugproxy binary in the GCC dir. While the file exists but reads empty, it runs chmod every
 * 100 ms and reads the file again; in root mode it also runs restorecon, through su. Once a pid is
 * read, the file is deleted and the process map is updated before the debug session restarts.
 */
package com.welveria.droida;

import android.content.Context;
import android.util.Log;

import java.io.File;

class AttachPidRunnable implements Runnable {
    final WaitForFileRunnable parent;
    AttachPidRunnable(WaitForFileRunnable parent) { this.parent = parent; }
    public void run() {
        String text = DialogUtils.readFileText(new File(parent.main.pidFilePath));
        // an unreadable pid file is made readable; with no file at all the program never started
        while ("".equals(text) && new File(parent.main.pidFilePath).exists()) {
            Log.w("C4droidDBG", "waiting for pid...");
            if (parent.main.rootMode)
                new ProcessRunner(parent.main, DialogUtils.findSuPath(), "chmod 777 " + parent.main.pidFilePath + "\nrestorecon " + parent.main.pidFilePath + "\nexit\n", DialogUtils.getFilesDirPath(parent.main), parent.main.processTag);
            else
                new ProcessRunner(parent.main, "sh", "chmod 777 " + parent.main.pidFilePath + "\nexit\n", DialogUtils.getFilesDirPath(parent.main), parent.main.processTag);
            text = DialogUtils.readFileText(new File(parent.main.pidFilePath));
            // The loop has no count limit; it runs as long as the file stays present and empty.
            try { Thread.sleep(100L); } catch (Exception ignored) {}
        }
        // Text can still be empty here only when the file disappeared, and then no session is
        // started.
        if ("".equals(text))
            return;
        // Text that is not a number throws NumberFormatException, which is not caught here.
        int pid = Integer.parseInt(text);
        new File(parent.main.pidFilePath).delete();
        parent.main.processMap.put(parent.main.processKey, parent.main.processValue);
        DebugController.getInstance(parent.main).restartDebugSession(pid, DialogUtils.getGccDir((Context) parent.main) + "debugger/debugproxy", (String)null, parent.main.processMap, parent.main.rootMode);
    }
}
