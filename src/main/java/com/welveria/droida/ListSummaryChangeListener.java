/*
 * Shows a preference's new value as its summary, using the display entry for list preferences.
 */
package com.welveria.droida;

import android.preference.ListPreference;
import android.preference.Preference;

class ListSummaryChangeListener implements Preference.OnPreferenceChangeListener
{
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Set summary to be the user-description for the selected value
		String stringValue = newValue.toString();
		if (preference instanceof ListPreference)
		{
			ListPreference listPreference = (ListPreference) preference;
			int prefIndex = listPreference.findIndexOfValue(stringValue);
			// findIndexOfValue returns -1 for a value not in the list, which clears the summary to
			// null instead of indexing out of range.
			preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
		} else
		{
			preference.setSummary(stringValue);
		}
		return true;
	}
}
