/*
 * Switches the compiler_mode list to value "3", then calls its change listener by hand, since
 * ListPreference.setValue does not notify it.
 */
package com.welveria.droida;

import android.preference.ListPreference;
import android.preference.Preference;

class CompilerModeSetRunnable implements Runnable
{
	final CompilerModeClickListener owner;
	private final Preference preference;

	CompilerModeSetRunnable(CompilerModeClickListener owner, Preference preference)
	{
		this.owner = owner;
		this.preference = preference;
	}

	@Override
	public void run()
	{
		((ListPreference) preference).setValue("3");
		((ListPreference) preference).getOnPreferenceChangeListener()
				.onPreferenceChange(preference, "3");
	}
}
