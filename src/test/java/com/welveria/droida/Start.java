package com.welveria.droida;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the launcher activity named by the manifest as Android
 * would, writes target/screen.png and prints the screen's texts. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	/** Starts the manifest's launcher activity and lets its first posted work run. */
	static Activity launch() throws Exception
	{
		// Restricting the query to this package means only this app's launcher matches. get(0)
		// throws if the manifest declares none.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The plugins are installed before the activity starts, so its startup checks find them.
		installCuteLoader(5111);
		installGccPlugin();
		installSdlPlugin();
		// The data partition reports the free space of the disk that holds the app's files, in 4 KB blocks
		int free = (int) Math.min(Integer.MAX_VALUE, RuntimeEnvironment.getApplication().getFilesDir().getUsableSpace() / 4096);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), free, free, free);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		Activity a = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		// This runs the work posted during setup, before the activity is returned.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** CuteLoader as a device holds it: its package (the Qt tars from stubs/build.sh) and its provider. */
	static void installCuteLoader(int versionCode)
	{
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = "ru.iiec.cuteloader";
		pi.versionCode = versionCode;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// The apk sits in the parent of the directory named by java.library.path.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = new java.io.File(System.getProperty("java.library.path")).getParent() + "/cuteloader.apk";
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		// The provider is registered under the authority ru.iiec.cuteloader.
		Robolectric.setupContentProvider(ru.iiec.cuteloader.QtProvider.class, "ru.iiec.cuteloader");
	}

	/** The GCC plugin app as a device holds it: com.example.gcc4droia 8.2.0, its package built by stubs/build.sh. */
	static void installGccPlugin()
	{
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = "com.example.gcc4droia";
		pi.versionName = "8.2.0";
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = new java.io.File(System.getProperty("java.library.path")).getParent() + "/gcc4droia.apk";
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/**
	 * The SDL plugin app as a device holds it: com.welveria.droidsdm 3.0, whose launcher activity
	 * SDLActivity hosts the GUI programs (it is only installed here, not built).
	 */
	static void installSdlPlugin()
	{
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = "com.welveria.droidsdm";
		pi.versionName = "3.0";
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pi);
		android.content.ComponentName activity = new android.content.ComponentName(pi.packageName, pi.packageName + ".SDLActivity");
		// The activity and its launcher filter let a launch intent for the package resolve.
		pm.addActivityIfNotPresent(activity);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(activity, launcher);
	}

	static void screenshot(View v, String path) throws Exception
	{
		// The view must already be laid out, because createBitmap rejects a width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(path))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	static void printTexts(View v)
	{
		// An invisible or gone view hides its whole subtree, so none of its texts are printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() != 0)
			System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void start() throws Exception
	{
		Activity a = launch();
		View root = a.getWindow().getDecorView();
		screenshot(root, "target/screen.png");
		printTexts(root);
		System.out.println("screenshot: target/screen.png");
	}
}
