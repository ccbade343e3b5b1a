/*
 * Installs runtime libraries, tools and compiler packages as an AsyncTask. onPreExecute picks the
 * library directory and decides what to install, doInBackground extracts zip archives under a wake
 * lock, and onPostExecute closes the progress dialog, schedules follow-up prompts and switches the
 * compiler mode. extractZip reads each archive twice, once to total the sizes and once to write,
 * reporting through onProgressUpdate. Any exception there sets failed, which blocks writing
 * version files and the compiler mode switch.
 */
package com.welveria.droida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ToolchainInstaller extends AsyncTask<Void,String,Void>
	{
	/**
	 * When useNetwork is true, compiler archives are first downloaded beside their destination and
	 * extracted from that copy.
	 */
	private boolean notifyEnabled, useNetwork=false;
	private ProgressDialog progressDialog;
	Activity activity;
	private boolean withQt, withExamples, withSdl2, withSaf, withDebugger;
	/**
	 * failed is set by any exception in extractZip and is not cleared afterwards.
	 */
	boolean needsInstall=false, needsCompiler=false, failed=false;
	/**
	 * -1 means no compiler install; 0 installs under the internal files directory and 1 under the
	 * external files directory.
	 */
	private int mode;
	String libsDir;
	/**
	 * Config file names that extractConfigs writes only when SDL2 is selected.
	 */
	ArrayList skipFiles = new ArrayList<String>(Arrays.asList("sdl2.pc",  "SDL2_image.pc", "SDL2_mixer.pc",
	  "SDL2_net.pc",   "SDL2_ttf.pc",   "sdl2-config", "smpeg2-config"));
	Handler handler;
	
	public ToolchainInstaller(Activity context, Handler h, int gcc, boolean qt, boolean examples, boolean sdl2, boolean saf, boolean debugger)
		{
		activity = context;
		mode=gcc;
		withQt=qt;
		withExamples=examples;
		withSdl2=sdl2;
		withSaf=saf;
		withDebugger=debugger;
		handler=h;
		
		// Notifications are on unless the "dontnotify" preference is true.
		notifyEnabled = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dontnotify",false)?false:true;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		}
	
	protected void onPreExecute()
		{
		// Marker file whose absence, like a missing library directory, forces the library install.
		File f = new File(DialogUtils.getFilesDirPath(activity)+"indent");
		// Libraries go to external storage when it is mounted, otherwise to the internal files
		// directory.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			libsDir = DialogUtils.getExternalFilesPath(activity) + "tcclibs/";
		else
			libsDir = DialogUtils.getFilesDirPath(activity) + "tcclibs/";
		try
		{
			// On a version mismatch both the libraries and the marker are removed, so the check
			// below sets needsInstall.
			if(!DialogUtils.isVersionMatch(activity, libsDir))
			{
				DialogUtils.deleteRecursive(new File(libsDir));
				f.delete();
			}
		} catch(Exception e){}
		
		if(!new File(libsDir).exists() || !f.exists()) needsInstall=true;
		needsCompiler = mode==-1?false:true;
		if(needsCompiler || needsInstall){progressDialog.setMessage("开始解压\n请稍等...");progressDialog.show();}
		}
	
	protected Void doInBackground(Void... params)
		{
		// Keeps the screen on, dimmed, and the CPU running through long extractions; released at
		// the end.
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "C4droid");
        wl.acquire();
		if(needsInstall)
			{
			
			new File(libsDir).mkdir();
			// lib.zip goes into libsDir and bin.zip into the files directory, and only after that
			// is the sh symlink to busybox created there.
			extractZip(false, "lib.zip", libsDir, null);
			extractZip(false, "bin.zip", DialogUtils.getFilesDirPath(activity), null);
			DialogUtils.createSymlink(activity, DialogUtils.getFilesDirPath(activity)+"busybox", DialogUtils.getFilesDirPath(activity)+"sh");
			// Version files are written only when no extraction has failed.
			if(!failed)DialogUtils.writeVersionFiles(activity, libsDir);
			}
		if(needsCompiler)
			{
			// Both possible gcc trees are removed, so only the chosen location holds a compiler.
			try
				{
				DialogUtils.deleteRecursive(new File(DialogUtils.getFilesDirPath(activity)+"gcc"));
				}
			catch(Exception e){}
			try
				{
				DialogUtils.deleteRecursive(new File(DialogUtils.getExternalFilesPath(activity)+"gcc"));
				}
			catch(Exception e){}
			
			switch(mode)
				{
				case 0:
					extractZip(true, "gcc.zip", DialogUtils.getFilesDirPath(activity), null);
					if(withDebugger)extractZip(true, "debugger.zip", DialogUtils.getFilesDirPath(activity), null);
					if(withSdl2)extractZip(true, "sdl2.zip", DialogUtils.getFilesDirPath(activity), null);
					if(withSaf)extractZip(true, "saf.zip", DialogUtils.getFilesDirPath(activity), null);
					if(withQt)extractZip(true, "qt.zip", DialogUtils.getFilesDirPath(activity), null);
					// Configs follow the packages; their placeholder becomes the install path,
					// e.g. destDir "/d/" gives "/d/gcc/" plus the arch triple.
					extractConfigs(DialogUtils.getFilesDirPath(activity), withQt, withSdl2);
				break;
				case 1:
					extractZip(true, "gcc.zip", DialogUtils.getExternalFilesPath(activity), null);
					if(withDebugger)extractZip(true, "debugger.zip", DialogUtils.getExternalFilesPath(activity), null);
					if(withSdl2)extractZip(true, "sdl2.zip", DialogUtils.getExternalFilesPath(activity), null);
					if(withSaf)extractZip(true, "saf.zip", DialogUtils.getExternalFilesPath(activity), null);
					if(withQt)extractZip(true, "qt.zip", DialogUtils.getExternalFilesPath(activity), null);
					extractConfigs(DialogUtils.getExternalFilesPath(activity), withQt, withSdl2);
				break;
				}
			// A failed compiler install leaves needsCompiler false, so onPostExecute keeps the
			// compiler mode.
			if(failed)needsCompiler=false;

			if(withExamples)
				{
				try
					{
					DialogUtils.deleteRecursive(new File(DialogUtils.getExternalStoragePath()+"C4droid_examples"));
					}
				catch(Exception e){}
				extractZip(true, "examples.zip", DialogUtils.getExternalStoragePath()+"C4droid_examples/", null);
				}
			mode = -1;
			}
		// Runs whether or not anything was installed.
		DialogUtils.createAllSymlinks(activity);
		wl.release();
		return null;
		}
	
	/**
	 * Reads configs.zip from the compiler package's assets and writes each file with the
	 * install-prefix placeholder replaced by destDir + "gcc/" + the arch triple. Each file is read
	 * fully into memory first and is written only when its name is not in skipFiles or sdl2 is
	 * set. Errors are printed but do not set failed.
	 */
	public void extractConfigs(String destDir, boolean qtpatch, boolean sdl2)
		{
		ZipInputStream mZipFile=null;
		FileOutputStream fos=null;
		try
			{
			byte[] buffer = new byte[4096];
			InputStream is = activity.createPackageContext("com.example.gcc4droia", 0).getAssets().open("configs.zip");
			mZipFile = new ZipInputStream(is);
			new File(destDir).mkdirs();

			ZipEntry ze = mZipFile.getNextEntry();
			while (ze != null)
				{
				String fileName = ze.getName();
				if (hasParentSegment(fileName))
					{
					mZipFile.closeEntry();
					ze = mZipFile.getNextEntry();
					continue;
					}
				String newFile = destDir + fileName;
				// Both slash kinds become the platform separator.
				newFile = newFile.replace('/', File.separatorChar);
                newFile = newFile.replace('\\', File.separatorChar);

				File f = new File(newFile);
				if (ze.isDirectory())
					{
					f.mkdirs();
					}
				else
					{
					int len;

					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					while ((len = mZipFile.read(buffer, 0, buffer.length)) > -1)
						{
							buf.write(buffer, 0, len);
						}
						if(!skipFiles.contains(new File(fileName).getName()) || sdl2)
						{
						fos = new FileOutputStream(newFile);
						// The text is decoded and re-encoded with the platform default charset.
						fos.write(buf.toString().replace("(c4droid:INSTPREFIX)", destDir+"gcc/"+DialogUtils.getArchTriple()).getBytes());
						fos.close();
						}
					mZipFile.closeEntry();
					}

				ze = mZipFile.getNextEntry();
				}
			mZipFile.close();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			}
		finally
			{
			try
				{
				if (fos != null)fos.close();
				if (mZipFile != null)mZipFile.close();
				}
			catch (IOException ignored) {}
			}
		// qt.conf sets Qt's Prefix to destDir + "gcc/qt"; FileWriter does not create a missing
		// qt/bin directory, and any error is ignored.
		if(qtpatch)
			{
			try
				{
				FileWriter fw = new FileWriter(destDir+"gcc/qt/bin/qt.conf");

				fw.write("[Paths]\nPrefix = "+destDir+"gcc/qt");
				fw.flush();
				fw.close();
				}
			catch(Exception e){}
			}
		}
	
	/**
	 * Runs on the UI thread. With notifications on, ReloadRunnable is scheduled when
	 * getPluginState is not 2, otherwise RestartRunnable when getSdmPluginState is not 2, each
	 * after 500 ms.
	 */
	@Override
	protected void onPostExecute(Void p1)
		{
		super.onPostExecute(p1);
		if (progressDialog.isShowing())progressDialog.dismiss();
		DialogUtils.autoUpdateCheck=false;
		if(notifyEnabled && DialogUtils.getPluginState(activity) != 2) handler.postDelayed(new ReloadRunnable(this), 500);
		else if(notifyEnabled && DialogUtils.getPluginState(activity) == 2 && DialogUtils.getSdmPluginState(activity) != 2) handler.postDelayed(new RestartRunnable(this), 500);
		if(needsCompiler)
			{
			try
				{
				// After a compiler install the mode is set to 3 in both preferences and the static
				// field, and any pending preferences task runs after 500 ms.
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("compiler_mode","3").commit();
				CCompilerMain.compilerMode = 3;
				if(CPreferences.pendingTask != null) CPreferences.handler.postDelayed(CPreferences.pendingTask, 500);
				}
			catch(Exception ex){}
			}
		}
		
	/**
	 * Reads from its own assets when compilerpackage is false, otherwise from the compiler
	 * package's assets or, with useNetwork, a downloaded copy. Entries whose name contains an
	 * exclude followed by "/" and entries with ".." segments are skipped in both passes, so the
	 * counted total matches what is written.
	 */
	public void extractZip(boolean compilerpackage, String name, String destDir, final String[] excludes)
		{
		ZipInputStream zis=null;
		FileOutputStream fos=null;
		try
			{
			byte[] buffer = new byte[4096];
			InputStream is;
			new File(destDir).mkdirs();
			if(!compilerpackage)is = activity.getAssets().open(name);
			else
			{
			if(!useNetwork) is = activity.createPackageContext("com.example.gcc4droia", 0).getAssets().open(name);
			else
				{
					HttpURLConnection urlConnection = null;
					InputStream in=null;
					OutputStream output = null;
					try
						{
						URL url = new URL("http://downloads.example/gcc/"+name);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.connect();
						urlConnection.getResponseCode();
						int fileLength = urlConnection.getContentLength();

						// download the file
						in = urlConnection.getInputStream();
						output = new FileOutputStream(destDir+name+".c4droiddl");

						byte data[] = new byte[4096];
						long total = 0;
						int count;
						while ((count = in.read(data)) != -1)
							{
							isCancelled();
							total += count;
							// Two arguments select the download message in onProgressUpdate;
							// 512000 of 1024000 bytes shows 50% of 1000KB.
							if (fileLength > 0) publishProgress("\n"+Integer.toString((int) (total * 100 / fileLength))+"% downloaded of "+(fileLength/1024)+"KB" ,"");

							output.write(data, 0, count);
							}
						}
					catch (Exception e)
						{}
					finally
						{
						try
							{
							if (output != null)output.close();
							if (in != null)in.close();
							}
						catch (IOException ignored) {}
						if (urlConnection != null)urlConnection.disconnect();
						}
					is = new FileInputStream(destDir+name+".c4droiddl");
				}
			}
			zis = new ZipInputStream(is);
			ZipEntry ze;
			// to compute percentage
			long uncompressedSize = 0;
			long extractedSize = 0;
			int percentCompleted = 0;
			int length;
			int fcount=0;
			int files=0;
			// First pass counts files and sums their sizes for the percentage; the source is then
			// reopened because a ZipInputStream cannot rewind.
			countLoop:
			while ((ze = zis.getNextEntry()) != null)
				{
				if(excludes!=null) for(String exclude:excludes)	if(ze.getName().contains(exclude+"/")){zis.closeEntry(); continue countLoop;}
				if(hasParentSegment(ze.getName())){zis.closeEntry(); continue countLoop;}
				
				if(!ze.isDirectory())
					{
					uncompressedSize += ze.getSize();
					fcount++;
					}
				zis.closeEntry();
				}
			zis.close();
			is.close();
			if(!compilerpackage)is = activity.getAssets().open(name);
			else
			{
			if(!useNetwork) is = activity.createPackageContext("com.example.gcc4droia", 0).getAssets().open(name);
			else is = new FileInputStream(destDir+name+".c4droiddl");
			}
			zis = new ZipInputStream(is);
			extractLoop:
			while (true)
				{
				ze = zis.getNextEntry();
				// no more entries
				if(ze == null)break;
				if(excludes!=null) for(String exclude:excludes)	if(ze.getName().contains(exclude+"/")){zis.closeEntry(); continue extractLoop;}
				if(hasParentSegment(ze.getName())){zis.closeEntry(); continue extractLoop;}
				
				String fileName = ze.getName();
				String newFile = destDir + fileName;
				newFile = newFile.replace('/', File.separatorChar);
				newFile = newFile.replace('\\', File.separatorChar);

				File f = new File(newFile);
				if (ze.isDirectory())
					{
					f.mkdirs();
					}
				else
					{
					// Parent directories are made here because an archive may list files without
					// their directory entries.
					String p=new File(newFile).getParent();	
					if(p!=null && !(new File(p)).exists()) new File(p).mkdirs();		
					
					fos = new FileOutputStream(newFile);
					++files;
					// One argument selects the extraction message, published per file and whenever
					// the whole percentage changes, e.g. 300 of 1200 bytes gives 25%.
					publishProgress("\n"+Integer.toString(percentCompleted)+"%\n"+Integer.toString(files)+"/"+Integer.toString(fcount));
					while ((length = zis.read(buffer, 0, buffer.length)) > -1)
						{
						fos.write(buffer, 0, length);
						extractedSize += length;
						int newpercent = (int) (extractedSize * 100 / uncompressedSize);
						if (percentCompleted != newpercent)
							{
							percentCompleted = newpercent;
							publishProgress("\n"+Integer.toString(percentCompleted)+"%\n"+Integer.toString(files)+"/"+Integer.toString(fcount));
							}
						}
					fos.close();
					zis.closeEntry();
					}
				}
			
			zis.close();
			// The downloaded archive is deleted after a full extraction.
			if(useNetwork)new File(destDir+name+".c4droiddl").delete();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			failed=true;
			}
		finally
			{
			try
				{
				if (fos != null)fos.close();
				if (zis != null)zis.close();
				}
			catch (IOException ignored) {}
			}
		}
		
	/**
	 * Splits on either slash and matches whole segments, so "a/../b" is rejected while "a..b" is
	 * kept.
	 */
	private static boolean hasParentSegment(String entryName)
		{
		for(String part : entryName.replace('\\', '/').split("/"))
			if(part.equals("..")) return true;
		return false;
		}
		
		/**
		 * Picks the message by argument count: one for extraction, two for download.
		 */
		@Override
		protected void onProgressUpdate(String... progress){
        if(progress.length==1)  progressDialog.setMessage("开始解压\n请稍等...\n"+progress[0]);
		if(progress.length==2)  progressDialog.setMessage("Downloading files.\nPlease wait...\n"+progress[0]);
    }
		
	}
