/*
 * Commits and pushes the repository with the text from the message box, reusing any Git
 * credentials saved for that repository. Credentials are read from default shared preferences
 * under GitCreds plus the hex MD5 of the repo dir. This is the same key GitSyncWorker writes, and
 * the stored value is split on the NUL character into its two parts.
 */
package com.welveria.droida;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.security.MessageDigest;

class CommitRunnable implements Runnable {
    final CCompilerMain main;
    private final String repoDir;
    private final EditText messageInput;
    private final int mode;
    private final Runnable onDone;
    CommitRunnable(CCompilerMain main, String repoDir, EditText messageInput, int mode, Runnable onDone) {
        this.main = main;
        this.repoDir = repoDir;
        this.messageInput = messageInput;
        this.mode = mode;
        this.onDone = onDone;
    }
    public void run() {
        try {
            String prefKey = "GitCreds" + DialogUtils.toHex(MessageDigest.getInstance("MD5").digest(repoDir.getBytes()));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
            String stored = prefs.getString(prefKey, null);
            String[] creds = stored != null ? stored.split("\0") : null;
            // With no saved entry, creds is null and the commit runs without credentials. Any
            // exception, including a missing MD5 digest, is swallowed.
            GitHelper.commitAndPushInBackground(repoDir, main.currentFilePath, messageInput.getText().toString(), mode, creds, this.onDone, main);
        } catch (Exception ignored) {}
    }
}
