package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class ShellDefaultListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	ShellDefaultListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		// An empty entry is refused and the default shell command is written instead.
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference).setText(
					"(c4droid:DATADIR)sh -");
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
