/*
 * Rejects numeric values above 1 on API levels below 11 and shows an error instead. For example,
 * "2" on API 10 is refused, while "1" on any level passes.
 */
package com.welveria.droida;

import android.app.Activity;
import android.preference.Preference;

class HoneycombOnlyListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;
	private final Activity activity;

	HoneycombOnlyListener(CPreferences prefs, Activity activity)
	{
		this.prefs = prefs;
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		// A non-numeric value makes parseInt throw NumberFormatException.
		if (Integer.parseInt((String) object) > 1 && android.os.Build.VERSION.SDK_INT < 11)
		{
			DialogUtils.showErrorMessage(activity, "Not supported on Android < 3.0");
			return false;
		}
		return true;
	}
}
