/*
 * Drives the settings activity CPreferences by calling its preferences' listeners directly, as a
 * user's entries would. The tests check summaries, restored defaults, enabled states and started
 * activities. The GCC mode request is followed through the static CPreferences.pendingTask, which
 * outlives the activity instance. Preferences changed while the main activity is paused must take
 * effect on its resume.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** What the screen does with a value the user enters. */
	static boolean change(Preference p, Object value)
	{
		// A false answer means Android would not store the value, so the tests read it as a
		// refused entry. A preference with no listener makes this throw a NullPointerException.
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	@Test
	public void summariesShowValuesAndEmptiedFieldsGetTheirDefaultBack() throws Exception
	{
		CPreferences p = Robolectric.buildActivity(CPreferences.class).setup().get();
		assertEquals("Built-in compiler", p.findPreference("compiler_mode").getSummary());
		assertEquals("Tabs share the width", p.findPreference("tabsconf").getSummary());
		assertEquals("(c4droid:DATADIR)sh -", p.findPreference("runterm_shell").getSummary());

		EditTextPreference gcc = (EditTextPreference) p.findPreference("gcc_args");
		// An emptied GCC field is refused and refilled with the command DialogUtils gives, not
		// left blank.
		assertFalse(change(gcc, ""));
		assertEquals(DialogUtils.getGccCommand(), gcc.getText());
		EditTextPreference shell = (EditTextPreference) p.findPreference("runterm_shell");
		assertTrue(change(shell, "/bin/sh -"));
		assertEquals("/bin/sh -", shell.getSummary());
		// Even after a custom shell was accepted, an empty entry brings back the built-in default.
		assertFalse(change(shell, ""));
		assertEquals("(c4droid:DATADIR)sh -", shell.getText());
		EditTextPreference fltk = (EditTextPreference) p.findPreference("fltk_args");
		assertFalse(change(fltk, ""));
		assertEquals("-lfltk_images -lfltk_forms -lfltk -Wl,--no-undefined -shared", fltk.getText());

		assertTrue(p.findPreference("autoindent").isEnabled());
		// Mode "1" is the one WebModeTest uses to bring in the WebView editor; only the side
		// effect on autoindent matters here.
		change(p.findPreference("syntaxhlmode"), "1");
		assertFalse(p.findPreference("autoindent").isEnabled());

		// The listener is given null for its preference, so it must not use its argument.
		p.findPreference("priv_pol_fake_pref").getOnPreferenceClickListener().onPreferenceClick(null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(p).getNextStartedActivity().getAction());
	}

	@Test
	public void gccModeWaitsForThePluginThenApplies() throws Exception
	{
		CPreferences p = Robolectric.buildActivity(CPreferences.class).setup().get();
		ListPreference mode = (ListPreference) p.findPreference("compiler_mode");
		assertFalse(p.findPreference("gcc_args").isEnabled());
		// Mode 3 is refused while the plugin is missing: the value stays "1", a dialog appears and
		// a task waits in pendingTask.
		assertFalse(change(mode, "3"));
		assertEquals("1", mode.getValue());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(CPreferences.pendingTask);

		p.findPreference("inst_gcc").getOnPreferenceClickListener().onPreferenceClick(null);
		assertTrue(CPreferences.pendingTask instanceof CompilerModeSetRunnable);

		// The plugin gets installed: the mode asked for is applied on return.
		File gcc = new File(p.getFilesDir(), "gcc/bin");
		// A bin/make file and a plugin_version of 8.2.0 under gcc/ in the files directory stand
		// for an installed plugin.
		gcc.mkdirs();
		new File(gcc, "make").createNewFile();
		FileWriter w = new FileWriter(new File(p.getFilesDir(), "gcc/plugin_version"));
		w.write("8.2.0");
		w.close();
		// The task is run by hand, so no return to the activity is needed for the mode to be
		// applied.
		CPreferences.pendingTask.run();
		assertEquals("3", mode.getValue());
		assertTrue(p.findPreference("gcc_args").isEnabled());
		assertEquals("GCC plugin", mode.getSummary());
	}

	@Test
	public void leavingTheScreenAppliesTabBarAndButtonRow() throws Exception
	{
		ActivityController<CCompilerMain> c = Robolectric.buildActivity(CCompilerMain.class).setup();
		CCompilerMain main = c.get();
		main.runMenuAction(14);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(CPreferences.class.getName(), settings.getComponent().getClassName());
		// commit() writes at once, so the values are already stored when the pause and resume
		// stand in for coming back from settings.
		main.prefs.edit().putString("tabsconf", "0").putString("btnloc", "1").commit();
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.tabHost.getVisibility());
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.main_layout);
		// With btnloc "1" the button row is the second child of main_layout.
		assertEquals(main.findViewById(R.id.buttons_row), layout.getChildAt(1));
	}
}
