/*
 * Tests exporting a built program under Robolectric, as a bare binary or as an APK, and the
 * launcher the APK carries. build() compiles hello.c with the machine's cc into the app's temp
 * binary path and sets the fields a build would leave on the main screen. export() fills the
 * export dialog from id/value pairs, presses export and returns the toast. The tests run the
 * exported binary, open the APK as a zip and through the package manager, check the warning and
 * failure toasts, and run the unpacked program in Term.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welveria.apkexport.TermActivity;

import jackpal.androidterm.Term;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Export of the built program (binary or APK) and the exported program's launcher. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest
{
	/**
	 * The build folder; exports land here as hello and hello.apk.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	CCompilerMain main;

	static String run(String... cmd) throws Exception
	{
		// stderr is merged so compiler errors appear in the returned text. All output is read
		// before waitFor so a full pipe cannot stall the child. The exit code is ignored.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * The main screen, its first-run install (BusyBox) done, after hello.c in tmp was built (with
	 * the machine's cc, where the app builds).
	 */
	void build() throws Exception
	{
		// AsyncTasks run inline, so export's background work ends before the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = (CCompilerMain) Start.launch();
		File src = tmp.newFile("hello.c");
		Files.writeString(src.toPath(), "#include <stdio.h>\nint main(){puts(\"hello\");return 0;}\n");
		main.currentFilePath = src.getPath();
		main.currentDir = tmp.getRoot() + "/";
		main.buildMode = 0;
		// The path where the export expects the built program.
		main.binaryPath = DialogUtils.getFilesDirPath(main) + "temp";
		// Empty output means cc reported nothing.
		assertEquals("", run("cc", "-o", main.binaryPath, src.getPath()));
	}

	/** Opens the export dialog from the menu, sets its fields (id, text, ...), presses export and returns the toast. */
	String export(Object... fields) throws Exception
	{
		main.runMenuAction(7);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Arguments come in id/value pairs. A Boolean value only checks the box, whatever its
		// value. Any other value is set as the text of an EditText.
		for (int i = 0; i < fields.length; i += 2)
			if (fields[i + 1] instanceof Boolean)
				((CheckBox) d.findViewById((Integer) fields[i])).setChecked(true);
			else
				((EditText) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void binaryExportCopiesTheProgram() throws Exception
	{
		build();
		assertEquals("导出成功", export(R.id.export_binary, true));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("导出二进制", shadowOf(d).getTitle());
		// The package name field is hidden in binary mode.
		assertEquals(View.GONE, d.findViewById(R.id.export_pkgname).getVisibility());
		File out = new File(tmp.getRoot(), "hello");
		// Marked executable before running, so the check does not depend on the copy keeping the
		// bit.
		out.setExecutable(true);
		assertEquals("hello\n", run(out.getPath()));
	}

	@Test
	public void apkExportPacksTheTemplatesProgramAndFolders() throws Exception
	{
		build();
		File icon = tmp.newFile("icon.png"), res = tmp.newFolder("res"), overlay = tmp.newFolder("ov");
		Files.writeString(icon.toPath(), "my icon");
		Files.writeString(new File(res, "data.txt").toPath(), "data");
		Files.writeString(new File(overlay, "extra.txt").toPath(), "extra");
		assertEquals("导出成功", export(R.id.export_title, "Hello World", R.id.export_vernum, "7", R.id.export_verstr, "2.5",
				R.id.export_icon, icon.getPath(), R.id.export_res, res.getPath(), R.id.export_overlay, overlay.getPath()));
		String apk = tmp.getRoot() + "/hello.apk";
		// The unsigned hello.apktemp is gone once the signed package is written.
		assertFalse(new File(apk + "temp").exists()); // the signer wrote hello.apk from it
		try (ZipFile z = new ZipFile(apk))
		{
			// The built program is packed byte for byte as assets/executable.
			assertArrayEquals(Files.readAllBytes(new File(main.binaryPath).toPath()), z.getInputStream(z.getEntry("assets/executable")).readAllBytes());
			assertNotNull(z.getEntry("assets/busybox"));
			assertNotNull(z.getEntry("assets/terminfo.zip"));
			assertTrue(z.stream().anyMatch(e -> e.getName().endsWith("/libterm4c.so")));
			assertEquals("my icon", new String(z.getInputStream(z.getEntry("res/drawable/icon.png")).readAllBytes()));
			// The overlay folder's files go to the package root, while the res folder is packed as
			// a nested zip under res/.
			assertEquals("extra", new String(z.getInputStream(z.getEntry("extra.txt")).readAllBytes()));
			ZipInputStream nested = new ZipInputStream(z.getInputStream(z.getEntry("assets/resources.zip")));
			assertEquals("res/data.txt", nested.getNextEntry().getName());
		}
		// Read back as Android reads a package: its manifest, then its resources once installed.
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo pi = app.getPackageManager().getPackageArchiveInfo(apk, 0);
		assertEquals("Hello World", pi.applicationInfo.nonLocalizedLabel.toString());
		assertEquals("2.5", pi.versionName);
		assertEquals(7, pi.versionCode);
		// Installing from the archive needs sourceDir so the resources load from it.
		pi.applicationInfo.sourceDir = apk;
		shadowOf(app.getPackageManager()).installPackage(pi);
		Resources r = app.createPackageContext(pi.packageName, 0).getResources();
		assertEquals("com.c4droid.hello", r.getString(r.getIdentifier("package_name", "string", pi.packageName)));
		// The package name and mode are written into the package's string resources.
		assertEquals("00", r.getString(r.getIdentifier("mode", "string", pi.packageName)));
	}

	@Test
	public void missingFilesGiveNoticesAndABadVersionOrAFolderInTheWayFails() throws Exception
	{
		build();
		// Three missing paths give one warning toast naming each.
		assertEquals("导出警告：\n找不到图标文件\n找不到资源文件夹\n找不到重叠文件夹",
				export(R.id.export_icon, "no.png", R.id.export_res, "nores", R.id.export_overlay, "noov"));
		// A version code that is not an integer fails the export.
		assertEquals("导出失败。", export(R.id.export_vernum, "1.5"));
		// Removes the package from an earlier export so a folder can take its name.
		new File(tmp.getRoot(), "hello.apk").delete();
		tmp.newFolder("hello.apk"); // the signed package can't be written
		assertEquals("导出失败。", export());
	}

	@Test
	public void launcherUnpacksTheProgramAndRunsItInTerm() throws Exception
	{
		build();
		String apk = tmp.getRoot() + "/hello.apk", files = DialogUtils.getFilesDirPath(main);
		// Builds the package directly, without the dialog, with version code 7.
		new ApkBuilder("Hello", "com.c4droid.hello", apk, 7, "1.0", "(default)", "(none)", "(none)", 0).buildApk(main);
		// The launcher runs from the exported package: its assets and its version code.
		ReflectionHelpers.callInstanceMethod(main.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk));
		// Matches the package's version code so the launcher compares 7 with the stored version.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 7;
		// An older unpacked program is replaced.
		Files.writeString(new File(files + "executable").toPath(), "#!/bin/sh\necho old\n");
		// Stored version 6 is older than 7, so the launcher replaces the unpacked files and writes
		// "7".
		Files.writeString(new File(files + "binaries_version_donotedit.bin").toPath(), "6");
		Activity launcher = Robolectric.buildActivity(TermActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The launcher finishes after unpacking and starting Term.
		assertTrue(launcher.isFinishing());
		assertTrue(new File(files + "executable").canExecute() && new File(files + "busybox").canExecute());
		// busybox is executable but not writable by others.
		assertFalse(Files.getPosixFilePermissions(new File(files + "busybox").toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		assertTrue(new File(files + "terminfo/l/linux").exists());
		assertEquals("7", read(new File(files + "binaries_version_donotedit.bin")));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Term.class.getName(), next.getComponent().getClassName());
		Activity term = Robolectric.buildActivity(Term.class, next).setup().get();
		// Polls up to 400 × 25 ms, about 10 seconds, for Term to finish once the program ends.
		for (int i = 0; i < 400 && !term.isFinishing(); i++)
		{
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(term.isFinishing());
		ViewGroup root = (ViewGroup) ((ViewGroup) term.findViewById(android.R.id.content)).getChildAt(0);
		// Term's output sits in the text view inside the first ScrollView.
		String shown = ((TextView) ((ScrollView) root.getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("hello\n"));
	}
}
