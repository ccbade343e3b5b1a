/*
 * Starts a debug session for a process id found by WaitForProcessRunnable, after first storing the
 * main screen's process key and value in its process map. The library search path joins the
 * binary's folder, the droidsdm package's data-dir lib folder and, on API 9 and up, that package's
 * native library dir.
 */
package com.welveria.droida;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

class AttachDebuggerRunnable implements Runnable {
    final WaitForProcessRunnable parent;
    private final int pid;
    AttachDebuggerRunnable(WaitForProcessRunnable parent, int pid) { this.parent = parent; this.pid = pid; }
    @SuppressLint("NewApi")
    public void run() {
        parent.main.processMap.put(parent.main.processKey, parent.main.processValue);
        // The other package's data dir is derived by swapping the package name inside this app's
        // own data dir.
        String libPath = new File(parent.main.binaryPath).getParent() + ":" + parent.main.getApplicationInfo().dataDir.replace("com.welveria.droida", "com.welveria.droidsdm") + "/lib";
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                libPath = libPath + ":" + parent.main.getPackageManager().getApplicationInfo("com.welveria.droidsdm", PackageManager.GET_SHARED_LIBRARY_FILES).nativeLibraryDir;
            }
        } catch (Exception e) { e.printStackTrace(); }
        // Passes no debugger binary path, and false where AttachPidRunnable passes rootMode.
        DebugController.getInstance(parent.main).restartDebugSession(pid, (String)null, libPath, parent.main.processMap, false);
    }
}
