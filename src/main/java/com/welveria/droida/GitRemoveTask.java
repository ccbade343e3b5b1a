/*
 * Loads the saved credentials for repoPath with the GitCreds-plus-MD5 key scheme that
 * GitHelper.startGitTask uses, then starts a background removal of main's current file, reading
 * messageText at run time for the commit message.
 */
package com.welveria.droida;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.security.MessageDigest;

class GitRemoveTask implements Runnable {
    final CCompilerMain main;
    private final String repoPath;
    private final EditText messageText;
    private final int mode;
    private final Runnable onDone;

    GitRemoveTask(CCompilerMain main, String repoPath, EditText messageText, int mode, Runnable onDone) {
        this.main = main;
        this.repoPath = repoPath;
        this.messageText = messageText;
        this.mode = mode;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        String[] stringArray = null;
        // Any exception, such as a missing MD5 algorithm, ends run silently: the removal never
        // starts and onDone is not run. With no saved value, credentials stay null.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String key = "GitCreds" + DialogUtils.toHex(md.digest(repoPath.getBytes()));
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(main);
            String str = pref.getString(key, null);
            if (str != null)
                stringArray = str.split("\0");
            GitHelper.removeInBackground(repoPath, main.currentFilePath, messageText.getText().toString(), mode, stringArray, onDone, main);
        } catch (Exception e) {

        }
    }
}
