package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** First run unpacks the built-in tools; the GCC plugin installs from the dialog the app offers. */
@RunWith(RobolectricTestRunner.class)
public class ToolchainTest
{
	@Before
	public void runTasksAtOnce()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static AlertDialog click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstRunUnpacksTheTools() throws Exception
	{
		String files = DialogUtils.getFilesDirPath(Start.launch());
		for (String tool : new String[] {"busybox", "tcc", "indent"})
			assertTrue(tool, new File(files + tool).canExecute());
		assertEquals(new File(files + "busybox").toPath(), Files.readSymbolicLink(new File(files + "sh").toPath()));
		assertTrue(new File(files + "tcclibs/include/tcclib.h").exists());
	}

	@Test
	public void installsTheGccPluginFromTheOfferedDialog() throws Exception
	{
		File examples = new File(DialogUtils.getExternalStoragePath() + "C4droid_examples");
		assertTrue(new File(examples, "mine.c").mkdirs());
		CCompilerMain main = (CCompilerMain) Start.launch();
		// the first run offers the plugin's install 500 ms after it ends
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, DialogUtils.getPluginState(main));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) offer.findViewById(R.id.cb_instexamples)).setChecked(true);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("lost"));
		click(warning, AlertDialog.BUTTON_POSITIVE);
		click(offer, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(2, DialogUtils.getPluginState(main));
		assertEquals(3, CCompilerMain.compilerMode);
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString("compiler_mode", null));
		String gcc = DialogUtils.getGccDir(main), triple = DialogUtils.getArchTriple();
		assertTrue(new File(gcc + "bin/" + triple + "-g++").canExecute());
		assertTrue(DialogUtils.hasDebugger(main));
		assertTrue(DialogUtils.readFileText(new File(gcc + triple + "/lib/pkgconfig/liblog.pc")).contains("prefix=" + gcc + triple + "\n"));
		assertEquals("[hello.c, hello.cpp]", new java.util.TreeSet<>(java.util.Arrays.asList(examples.list())).toString());
		// then the SDL plugin is offered: its market page
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welveria.droidsdm", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void lowMemoryDisablesTheInternalInstallAndNotNowStopsTheOffer() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Internal (disabled)", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Needed more internal memory (100MB+)", ((android.widget.TextView) click(offer, AlertDialog.BUTTON_NEUTRAL).findViewById(R.id.err_message_tv)).getText().toString());
		assertEquals(0, DialogUtils.getPluginState(main));
		DialogUtils.promptInstall(main, main.handler);
		offer = click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		main.initialize();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertSame(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutThePluginTheOfferLeadsToItsMarketPageThenOnReturnToTheInstall() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		shadowOf(main.getPackageManager()).removePackage("com.example.gcc4droia");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click(click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.gcc4droia", shadowOf(main).getNextStartedActivity().getDataString());
		Start.installGccPlugin();
		main.onResume();
		ShadowLooper.idleMainLooper();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_instqt));
	}
}
