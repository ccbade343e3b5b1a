/*
 * Applies a compiler mode value that CompilerModeChangeListener held back. It sets the list to
 * that value, then calls the list's change listener by hand, since setValue alone does not notify
 * it.
 */
package com.welveria.droida;

import android.preference.ListPreference;
import android.preference.Preference;

class CompilerModeRevertRunnable implements Runnable
{
	final CompilerModeChangeListener owner;
	private final Preference preference;
	private final Object value;

	CompilerModeRevertRunnable(CompilerModeChangeListener owner, Preference preference, Object value)
	{
		this.owner = owner;
		this.preference = preference;
		this.value = value;
	}

	@Override
	public void run()
	{
		((ListPreference) preference).setValue((String) value);
		((ListPreference) preference).getOnPreferenceChangeListener()
				.onPreferenceChange(preference, value);
	}
}
