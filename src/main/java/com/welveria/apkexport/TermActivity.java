/*
 * Prepares native tools and opens a terminal session that runs them, then closes itself. On
 * creation it loads native libraries. When the normal load fails, it extracts them from the APK
 * into the cache dir. It copies busybox, the executable and the terminfo files from assets into
 * the app's files dir, and copies them again when the stored versionCode marker no longer matches.
 * It then makes them executable, sets Term's static shell and command fields, and starts Term. The
 * datadir field is set by unpack and read by start, so unpack must run first.
 */
package com.welveria.apkexport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.welveria.droida.ExecCommand;

import jackpal.androidterm.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class TermActivity extends Activity {

	/**
	 * Absolute files-dir path with a trailing "/", because file names are appended to it directly.
	 */
	String datadir;

	public void getTermFiles(String destname) {
		try (InputStream bis = getAssets().open("terminfo.zip");
				ZipInputStream zipinputstream = new ZipInputStream(bis)) {
			byte[] buf = new byte[4096];
			ZipEntry zipentry;

			new File(destname).mkdirs();

			while ((zipentry = zipinputstream.getNextEntry()) != null) {
				// Entry names are appended to destname as they are, so destname must end with a
				// separator, as datadir does.
				String entryName = destname + zipentry.getName();
				// Both slash kinds are changed to the platform separator, so archive paths work
				// either way.
				entryName = entryName.replace('/', File.separatorChar);
				entryName = entryName.replace('\\', File.separatorChar);
				File newFile = new File(entryName);

				if (zipentry.isDirectory()) {
					newFile.mkdirs();
					continue;
				}

				try (FileOutputStream fileoutputstream = new FileOutputStream(
						entryName)) {
					int n;

					// read returns -1 at the end of the current entry, so each pass copies exactly
					// one entry.
					while ((n = zipinputstream.read(buf, 0, 4096)) > -1)
						fileoutputstream.write(buf, 0, n);
				}
				zipinputstream.closeEntry();
			}
			zipinputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The unpacked binaries are current if the stored marker matches the app's versionCode
	public boolean CheckVersion(String tgtdir) {
		// A missing marker file, a failed package lookup, or an empty file (readLine gives null)
		// all throw and leave result false, which makes unpack copy everything again.
		boolean result = false;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int version = pInfo.versionCode;
			BufferedReader br = new BufferedReader(new FileReader(tgtdir
					+ "/binaries_version_donotedit.bin"));
			String vers = br.readLine();
			br.close();
			// Compared as text: versionCode 42 matches only when the first line is exactly "42".
			if (vers.equals(version + ""))
				result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public void SetVersion(String tgtdir) {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int version = pInfo.versionCode;
			// Overwrites any earlier marker. Errors are ignored, so a marker that was never
			// written just causes another unpack on the next start.
			FileWriter fw = new FileWriter(tgtdir + "/binaries_version_donotedit.bin");
			fw.write(version+"");
			fw.flush();
			fw.close();
		} catch (Exception e) {
		}
	}
	
	public void unpack() {
		datadir = getFilesDir().getAbsolutePath() + "/";

		// On a version mismatch the old binaries are deleted, so the existence checks below copy
		// fresh ones.
		if(!CheckVersion(datadir))
		{
			new File(datadir + "busybox").delete();
			new File(datadir + "executable").delete();
		}
		
		if (!new File(datadir + "busybox").exists()) {
			try (InputStream in = getAssets().open("busybox");
					OutputStream out = new FileOutputStream(datadir + "busybox")) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();

				out.flush();
				out.close();
			} catch (Exception e) {
				// A failed copy removes its partial file, so the next run tries again.
				new File(datadir + "busybox").delete();
			}
		}

		if (!new File(datadir + "executable").exists()) {
			try (InputStream in = getAssets().open("executable");
					OutputStream out = new FileOutputStream(datadir + "executable")) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();

				out.flush();
				out.close();
			} catch (Exception e) {
				new File(datadir + "executable").delete();
			}
			// Terminfo is extracted only when executable had to be copied, which happens on first
			// run or after a version change.
			getTermFiles(datadir);
		}

		chmod(datadir + "busybox");
		chmod(datadir + "executable");
		// The marker is written even if a copy failed, but the failed file was deleted, so the
		// existence checks still copy it again next time.
		SetVersion(datadir);
	}

	public void start() {
		unpack();

		String tgtdir = ExportActivity.getMyExtFolder(this);

		if (!new File(tgtdir).exists()) {
			// If the export folder does not exist, the session starts in /sdcard/ instead.
			tgtdir = "/sdcard/";
		} 
		
		// Term runs busybox's shell, which reads commands from standard input. For example, the
		// command string becomes "cd /sdcard/;<datadir>busybox clear;<datadir>executable;exit;",
		// so the shell closes when executable returns.
		Term.TERMINAL_EXEC_SHELL = datadir + "busybox sh -";
		Term.TERMINAL_EXEC_CMD = "";
		Term.TERMINAL_EXEC_CMD += "cd " + tgtdir + ";";
		Term.TERMINAL_EXEC_CMD += datadir + "busybox clear;";
		Term.TERMINAL_EXEC_CMD += datadir + "executable;";
		Term.TERMINAL_EXEC_CMD += "exit;";
		Term.TERMINAL_TERMINFO = datadir + "terminfo";
		Term.isexport = true;

		Intent intent = new Intent(this, Term.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	private void chmod(String fname) {
		File f = new File(fname);
		if (f.exists()) {
			ExecCommand.chmod777(fname);
			// File.setExecutable exists only from API 9. Passing false makes the file executable
			// for all users, not just the owner; then only the owner may write it.
			if (Build.VERSION.SDK_INT >= 9) {
				f.setExecutable(true, false);
				f.setWritable(false, false);
				f.setWritable(true);
			}
		}
	}

	// Falls back to extracting the library from the APK into the cache dir when loadLibrary fails
	public void LoadLibraryFailProof(Activity cnt, String libname) {
		try {
			System.loadLibrary(libname);
			// After a normal load succeeds, any copy left in the cache by an earlier fallback is
			// deleted.
			String fname = "lib" + libname + ".so";
			String realfname = cnt.getCacheDir() + "/" + fname; 
			if (new File(realfname).exists())
				new File(realfname).delete();
		} catch (UnsatisfiedLinkError e) {
			Log.e("SDLExport",
					"Android really sucks, loadLibrary failed. Using a dirty workaround. Again.");
			try {
				String fname = "lib" + libname + ".so";
				String realfname = cnt.getCacheDir() + "/" + fname; 
				// A library already in the cache is loaded directly without extracting it again.
				if (!new File(realfname).exists()) {
					// getPackageCodePath is the installed APK, opened here as a zip archive.
					ZipFile zipFile = new ZipFile(cnt.getPackageCodePath());

					InputStream is;

					// The ABI folder is chosen from os.arch: x86 (any x86 variant), then any mips
					// variant, arm64-v8a for aarch64, and armeabi for everything else.
					if (System.getProperty("os.arch").matches("x86|i.86|x86_64|amd64")) {
						is = zipFile.getInputStream(zipFile.getEntry("lib/x86/"
								+ fname));
					} else if (System.getProperty("os.arch").contains("mips")) {
						is = zipFile.getInputStream(zipFile
								.getEntry("lib/mips/" + fname));
					} else if ("aarch64".equals(System.getProperty("os.arch"))) {
						is = zipFile.getInputStream(zipFile
								.getEntry("lib/arm64-v8a/" + fname));
					} else {
						is = zipFile.getInputStream(zipFile
								.getEntry("lib/armeabi/" + fname));
					}

					FileOutputStream os = new FileOutputStream(realfname);

					byte[] buf = new byte[4096];
					int bytesRead;
					while ((bytesRead = is.read(buf)) != -1) {
						os.write(buf, 0, bytesRead);
					}
					os.flush();
					is.close();
					os.close();
					zipFile.close();
				}

				// System.load needs an absolute path, which realfname is because the cache dir is
				// absolute.
				System.load(realfname);
			} catch (Exception ex) {
				Log.e("SDLExport",
						"Dirty workaround failed too. Sorry =(, try to reinstall.");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// c4droid is always loaded; term4c_dirty is loaded on API 19 and below, term4c on newer
		// versions.
		LoadLibraryFailProof(this, "c4droid");
		if (Build.VERSION.SDK_INT <= 19)
			LoadLibraryFailProof(this, "term4c_dirty");
		else
			LoadLibraryFailProof(this, "term4c");
		
		this.start();
		// Closes this activity with no transition animation, so the Term screen appears directly.
		finish();
		overridePendingTransition(0, 0);
	}
}
