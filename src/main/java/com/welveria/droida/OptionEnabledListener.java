/*
 * Enables the editor options only while the chosen value is "2"; any other value disables them.
 * Every change is accepted.
 */
package com.welveria.droida;

import android.preference.Preference;

class OptionEnabledListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	OptionEnabledListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		String val = (String) object;
		prefs.setEditorOptionsEnabled((val.equals("2")));
		return true;
	}
}
