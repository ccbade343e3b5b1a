/*
 * On a click, stores a CompilerModeSetRunnable bound to the compiler_mode list as
 * CPreferences.pendingTask and shows the install prompt, handing it CPreferences.handler.
 * Returning true marks the click as handled.
 */
package com.welveria.droida;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;

class CompilerModeClickListener implements Preference.OnPreferenceClickListener
{
	final CPreferences prefs;
	private final Activity activity;

	CompilerModeClickListener(CPreferences prefs, Activity activity)
	{
		this.prefs = prefs;
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		ListPreference list = (ListPreference) prefs.findPreference("compiler_mode");
		CPreferences.pendingTask = new CompilerModeSetRunnable(this, list);
		DialogUtils.promptInstall(activity, CPreferences.handler);
		return true;
	}
}
