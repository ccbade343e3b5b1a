/*
 * Refills an emptied shell environment preference with a default multi-line script. The script
 * exports PATH, HOME, LD_LIBRARY_PATH, compiler flags, shell names and PKG_CONFIG_PATH, then
 * changes into a source directory. Parenthesized tokens stay literal in the stored text.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class ShellEnvDefaultListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	ShellEnvDefaultListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference).setText("export PATH=/busybox-virtual:(c4droid:DATADIR):(c4droid:GCCROOT)bin:(c4droid:GCCROOT)debugger:(c4droid:GCCROOT)(c4droid:PREFIX)/bin/:$PATH\n"
					+ "export HOME=(c4droid:DATADIR)\n"
					+ "export LD_LIBRARY_PATH=(c4droid:GCCROOT)lib64\n"
					+ "export CFLAGS=\"-Os -s (c4droid:PIE)\"\n"
					+ "export CXXFLAGS=\"-Os -s (c4droid:PIE)\"\n"
					+ "export SHELL=\"(c4droid:DATADIR)sh\"\n"
					+ "export CONFIG_SHELL=\"sh\"\n"
					+ "export PKG_CONFIG_PATH=(c4droid:GCCROOT)(c4droid:PREFIX)/lib/pkgconfig\n"
					+ "cd (c4droid:CURSRCDIR)");
			// Returning false stops the empty input from replacing the default script.
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
