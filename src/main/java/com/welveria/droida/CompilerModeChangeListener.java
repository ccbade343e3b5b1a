/*
 * Guards the compiler mode list: value "1" turns compiler arguments off, and any other value is
 * accepted only when DialogUtils.getPluginState returns 2, which turns them on.
 */
package com.welveria.droida;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;

class CompilerModeChangeListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;
	private final Activity activity;

	CompilerModeChangeListener(CPreferences prefs, Activity activity)
	{
		this.prefs = prefs;
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String val = (String) newValue;
		if (!val.equals("1"))
		{
			int userType = DialogUtils.getPluginState(activity);
			if (userType != 2)
			{
				// Otherwise the chosen value is kept in CPreferences.pendingTask and an install
				// prompt is shown. The list is then forced back to "1" and its listener is called
				// by hand, because setValue does not notify it. Returning false drops the original
				// change.
				CPreferences.pendingTask = new CompilerModeRevertRunnable(this, preference, newValue);
				DialogUtils.promptInstall(activity, CPreferences.handler);
				((ListPreference) preference).setValue("1");
				((ListPreference) preference).getOnPreferenceChangeListener().onPreferenceChange(preference, "1");
				return false;
			} else
			{
				prefs.setCompilerArgsEnabled(true);
			}
		} else
		{
			prefs.setCompilerArgsEnabled(false);
		}
		return true;
	}
}
