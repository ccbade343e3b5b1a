package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

/**
 * defaults must have at least two entries; index 1 is used as the fallback text.
 */
class DefaultTextListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;
	private final String[] defaults;

	DefaultTextListener(CPreferences prefs, String[] defaults)
	{
		this.prefs = prefs;
		this.defaults = defaults;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference).setText(defaults[1]);
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
