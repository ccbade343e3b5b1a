package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class IndentFlagsDefaultListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	IndentFlagsDefaultListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		// An empty entry is refused and the default indent options are written instead.
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference).setText(
					"-bap -bli0 -i4 -l99 -ncs -npcs -npsl -fca -lc79 -fc1 -ts4");
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
