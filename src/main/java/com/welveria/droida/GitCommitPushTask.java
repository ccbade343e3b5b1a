package com.welveria.droida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.eclipse.jgit.api.errors.TransportException;

	class GitCommitPushTask implements Runnable {
		private final Activity activity;
		private final String url;
		private final String directory;
		private final String username;
		private final int depth;
		private final String[] creds;
		private final Runnable onDone;
		private final ProgressDialog dialog;

		GitCommitPushTask(Activity activity, String url, String directory, String username, int depth, String[] creds, Runnable onDone, ProgressDialog dialog) {
			this.activity = activity;
			this.url = url;
			this.directory = directory;
			this.username = username;
			this.depth = depth;
			this.creds = creds;
			this.onDone = onDone;
			this.dialog = dialog;
		}

		@Override
		public void run() {
                activity.runOnUiThread(new PushProgressRunnable(this, dialog));
                Runnable d = new DismissDialogTask(this, dialog);
                try {
					GitHelper.commitAndPush(url, directory, username, depth , creds);
                    
                    activity.runOnUiThread(d);
					if (null != creds) {
						String k = "GitCreds" + DialogUtils.toHex(MessageDigest.getInstance("MD5").digest(url.getBytes()));
						PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(k, creds[0] + '\0' + creds[1]).commit();
					}
					activity.runOnUiThread(onDone);
				} catch (Exception e) {
					if (e instanceof TransportException 
						&& (e.getMessage().contains("not authorized") || e.getMessage().contains("no CredentialsProvider"))
					) {
                        activity.runOnUiThread(new CommitTask(this, d, url,depth , activity, directory, username, onDone));
					} else {
						String msg = e.getMessage();
                        activity.runOnUiThread(new CommitErrorHandler(this, msg, activity, d));
					}
				}
		}
	}
