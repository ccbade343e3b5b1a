/*
 * Runs an optional delegate check on a preference change, then forwards accepted changes to the
 * shared CPreferences.changeListener.
 */
package com.welveria.droida;

import android.preference.Preference;

class ChainedPreferenceListener implements Preference.OnPreferenceChangeListener
{
	private final Preference.OnPreferenceChangeListener delegate;

	ChainedPreferenceListener(Preference.OnPreferenceChangeListener delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		// With no delegate the change counts as accepted; a delegate returning false blocks both
		// the forward and the save.
		boolean result = true;
		if (delegate != null)
			result = delegate.onPreferenceChange(preference, object);
		if (result)
			CPreferences.changeListener.onPreferenceChange(preference, object);
		return result;
	}
}
