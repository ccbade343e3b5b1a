/*
 * Commits and pushes one file through GitHelper, posting every dialog step with runOnUiThread. On
 * success the dismiss task runs, any supplied credentials are saved and onDone is posted. A
 * TransportException whose message mentions missing authorization hands off to CommitTask with the
 * same arguments; any other exception goes to CommitErrorHandler with its message.
 */
package com.welveria.droida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.eclipse.jgit.api.errors.TransportException;

	class GitCommitPushTask implements Runnable {
		private final Activity activity;
		private final String dirname;
		private final String filename;
		private final String commitMessage;
		private final int mode;
		private final String[] credentials;
		private final Runnable onDone;
		private final ProgressDialog dialog;

		GitCommitPushTask(Activity activity, String dirname, String filename, String commitMessage, int mode, String[] credentials, Runnable onDone, ProgressDialog dialog) {
			this.activity = activity;
			this.dirname = dirname;
			this.filename = filename;
			this.commitMessage = commitMessage;
			this.mode = mode;
			this.credentials = credentials;
			this.onDone = onDone;
			this.dialog = dialog;
		}

		@Override
		public void run() {
                activity.runOnUiThread(new PushProgressRunnable(this, dialog));
                // Built once so the success path and both failure handlers close the same dialog.
                Runnable d = new DismissDialogTask(this, dialog);
                try {
					GitHelper.commitAndPush(dirname, filename, commitMessage, mode, credentials);
                    
                    activity.runOnUiThread(d);
					if (null != credentials) {
						// Saved only after a successful push, under a key made from the MD5 digest
						// of the directory path, as the two elements joined by a NUL character;
						// commit() writes synchronously.
						String k = "GitCreds" + DialogUtils.toHex(MessageDigest.getInstance("MD5").digest(dirname.getBytes()));
						PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(k, credentials[0] + '\0' + credentials[1]).commit();
					}
					activity.runOnUiThread(onDone);
				} catch (Exception e) {
					if (e instanceof TransportException 
						&& (e.getMessage().contains("not authorized") || e.getMessage().contains("no CredentialsProvider"))
					) {
                        activity.runOnUiThread(new CommitTask(this, d, dirname, mode, activity, filename, commitMessage, onDone));
					} else {
						String msg = e.getMessage();
                        activity.runOnUiThread(new CommitErrorHandler(this, msg, activity, d));
					}
				}
		}
	}
