/*
 * Tests of Qt support: installing the Qt runtime through QtLoader, and building and running a Qt
 * program and a qmake project with the GCC plugin. They also cover the prompts when the runtime
 * provider is missing or too old, an extraction without development files, and how dependency
 * lists merge. AsyncTasks run inline through the @Before hook, while the install runs on its own
 * thread, so install() says yes and then polls until the progress dialog closes. Helpers from
 * ToolchainTest install the plugin, type a source file and build and run it.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.welveria.qtloader.Dependencies;
import com.welveria.qtloader.QtLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.Arrays;

/** The Qt runtime from CuteLoader's provider (stubs/java/ru/iiec/cuteloader) and the Qt run mode. */
@RunWith(RobolectricTestRunner.class)
public class QtLoaderTest
{
	/**
	 * Each AsyncTask's work runs inline on the calling thread, so its result is there when execute
	 * returns.
	 */
	@Before
	public void runTasksAtOnce()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Says yes to the install prompt and waits until the install thread closes its progress dialog. */
	static Dialog install() throws Exception
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits up to 400 times at 25 ms, about 10 seconds; the dialog is returned either way, and
		// callers check isShowing themselves.
		for (int i = 0; i < 400 && progress.isShowing(); i++)
		{
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		return progress;
	}

	/**
	 * Sorts in place and returns the same array, since the order of a folder listing is not fixed.
	 */
	static String[] sorted(String[] a)
	{
		Arrays.sort(a);
		return a;
	}

	/**
	 * A minimal Qt Widgets program, a Quit button wired to end the app, that needs QtCore, QtGui
	 * and QtWidgets.
	 */
	static final String BUTTON = "#include <QApplication>\n#include <QPushButton>\n\nint main(int argc, char *argv[])\n{\n"
			+ "\tQApplication app(argc, argv);\n\tQPushButton button(\"Quit\");\n"
			+ "\tQObject::connect(&button, &QPushButton::clicked, &app, &QApplication::quit);\n"
			+ "\tbutton.show();\n\treturn app.exec();\n}\n";

	@Test
	public void aQtProgramInstallsTheRuntimeFromCuteLoaderThenBuildsAgainstItAlsoAsQmakeProject() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		ToolchainTest.installGccPlugin(main);
		// getQtState is 1 with the plugin but no runtime, and the install turns it into 2.
		assertEquals(1, DialogUtils.getQtState(main));
		ToolchainTest.type(main, "button.cpp", BUTTON);
		// Running Qt code without the runtime first offers to install runtime 5.11.
		main.Run(null);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("QT运行库 5.11"));
		Dialog progress = install();
		assertFalse(progress.isShowing());
		// The progress message shows the unpacking.
		assertTrue(shadowOf((ProgressDialog) progress).getMessage().toString().startsWith("Unpacking "));
		assertEquals(2, DialogUtils.getQtState(main));
		// The headers and dependency names match the three modules the program uses.
		assertArrayEquals(new String[] {"QtCore", "QtGui", "QtWidgets"}, sorted(DialogUtils.listQtHeaders(main)));
		assertArrayEquals(new String[] {"Qt5Core", "Qt5Gui", "Qt5Widgets"}, sorted(DialogUtils.listDepNames(main)));
		// then the build, and the run loads the runtime's libraries into the process
		ToolchainTest.builtAndHandedToTheSdlPlugin(main);
		// /proc/self/maps lists every file mapped into this process, so finding the canonical
		// library paths there shows the run loaded the runtime.
		String maps = new String(Files.readAllBytes(new File("/proc/self/maps").toPath()));
		for (String lib : new String[] {"libQt5Core.so", "libQt5Gui.so", "libQt5Widgets.so"})
			assertTrue(lib, maps.contains(new File(DialogUtils.getQtLibDir(main), lib).getCanonicalPath()));

		// A qmake project whose hello.pro asks for widgets and names main.cpp; the build must
		// leave libhello.so in the project folder.
		File project = new File(DialogUtils.getExternalStoragePath(), "hello");
		assertTrue(project.mkdir());
		FilesTabsTest.write(new File(project, "hello.pro"), "QT += widgets\nTARGET = hello\nSOURCES = main.cpp\n");
		ToolchainTest.type(main, "hello/main.cpp", BUTTON);
		// Menu action 8 opens the make settings activity.
		main.runMenuAction(8);
		MakeSettings settings = Robolectric.buildActivity(MakeSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((RadioButton) settings.findViewById(R.id.radio_makefile)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.radio_qt)).setChecked(true);
		((EditText) settings.findViewById(R.id.make_binname)).setText("libhello.so");
		// OK applies makefile mode, Qt and the output name set above.
		settings.OkButton(null);
		main.Run(null);
		ToolchainTest.builtAndHandedToTheSdlPlugin(main);
		assertTrue(new File(project, "libhello.so").exists());
	}

	@Test
	public void qtRunModeWithoutTheRuntimeAtHandReportsOrOffersCuteLoadersMarketPage() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		// Build mode 3 is the Qt run mode; without a GCC plugin that has Qt support it only shows
		// a toast.
		main.buildMode = 3;
		main.runProgram();
		assertEquals("Reinstall GCC plugin with enabled Qt support", ShadowToast.getTextOfLatestToast());
		ToolchainTest.installGccPlugin(main);
		// With the provider package removed, the first prompt asks for it; after version 2005110
		// is installed, the second says it needs updating.
		shadowOf(main.getPackageManager()).removePackage("ru.iiec.cuteloader");
		for (String says : new String[] {"需要Cuteloader插件", "needs to be updated"})
		{
			main.runProgram();
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(shadowOf(prompt).getMessage().toString().contains(says));
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Each prompt's yes opens the provider's store page for a result.
			ShadowActivity.IntentForResult market = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(QtLoader.REQUEST_CODE_MARKET, market.requestCode);
			assertEquals("market://details?id=ru.iiec.cuteloader", market.intent.getDataString());
			Start.installCuteLoader(2005110); // only the low five digits count: 5110 < 5111
		}
	}

	@Test
	public void withoutDevelTheExtractionLeavesHeadersAndStaticLibrariesOutAndKeepsToItsFolder() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		File dir = new File(main.getFilesDir(), "x/qt");
		// With devel false only what a run needs is extracted, into dir alone.
		QtLoader qt = new QtLoader(main, "5.11", 5111, ExecCommand.getarch() >= 2 ? 1 : 0, false, dir.getPath());
		boolean[] done = {false};
		// The callback flags done once the install ends.
		qt.promptInstall(() -> done[0] = true, false);
		install();
		assertTrue(done[0] && qt.isQtInstalled());
		done[0] = false;
		qt.checkAndRun(() -> done[0] = true); // installed: runs at once
		assertTrue(done[0]);
		assertTrue(new File(dir, "lib/libQt5Widgets.so").exists());
		// Without devel there are no headers and no static libraries.
		assertFalse(new File(dir, "include").exists() || new File(dir, "lib/libQt5OpenGLExtensions.a").exists());
		// a link with a long target to a file with a long name
		File plugin = new File(dir, "plugins/platforms/libqtforandroid.so");
		assertTrue(Files.isSymbolicLink(plugin.toPath()) && plugin.length() > 0);
		// Nothing is written beside dir, and no lib/outside entry is created, not even as a link.
		assertFalse(new File(dir.getParentFile(), "escaped").exists());
		assertFalse(Files.exists(new File(dir, "lib/outside").toPath(), LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void aFailingStreamShowsTheErrorToastAndStillRunsTheCallback() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		boolean[] done = {false};
		// CuteLoader serves no Qt 4.8
		new QtLoader(main, "4.8", 5111, 0, true, main.getFilesDir() + "/qt").promptInstall(() -> done[0] = true, false);
		install();
		// A failing stream ends in a generic error toast, yet the callback still runs.
		assertEquals("Unhandled exception occurred", ShadowToast.getTextOfLatestToast());
		assertTrue(done[0]);
	}

	@Test
	public void dependenciesAreMergedInFirstSeenOrderAndSorted() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		File lib = new File(main.getFilesDir(), "qt/lib");
		lib.mkdirs();
		Files.write(new File(lib, "libQt5Core.dep").toPath(), "lib/libQt5Core.so\njar/QtAndroid.jar\n".getBytes());
		Files.write(new File(lib, "libQt5Gui.dep").toPath(), "lib/libQt5Core.so\n\nlib/libQt5Gui.so\nplugins/libqtforandroid.so\nqml/qmldir\n".getBytes());
		// Asked for Qt5Gui, Qt5Core and Qt5Quick, libs come back as Qt5Core then Qt5Gui, with
		// lib/libQt5Core.so counted once. Qt5Quick has no .dep file, so a toast reports it.
		Dependencies d = new QtLoader(main, "5.11", 5111, 0, true, lib.getParent()).readDependencies(new String[] {"Qt5Gui", "Qt5Core", "Qt5Quick"});
		assertEquals(Arrays.asList("Qt5Core", "Qt5Gui"), d.libs);
		assertEquals(Arrays.asList("jar/QtAndroid.jar"), d.jars);
		// The other entries are split by kind, .jar into jars, other .so files into sos and the
		// rest into others, and the blank line is skipped.
		assertEquals(Arrays.asList("plugins/libqtforandroid.so"), d.sos);
		assertEquals(Arrays.asList("qml/qmldir"), d.others);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("dependencies: Qt5Quick"));
	}
}
