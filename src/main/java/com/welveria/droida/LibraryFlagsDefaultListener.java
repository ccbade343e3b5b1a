/*
 * Keeps the library flags preference from being saved empty. An empty entry is replaced by a
 * default that links the SDL2 libraries, adds an SDL2 include path and builds a shared object with
 * no undefined symbols.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class LibraryFlagsDefaultListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	LibraryFlagsDefaultListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		// Only the exact empty string triggers the default; whitespace-only text is saved as
		// entered.
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference).setText("-lSDL2_image -lSDL2_net -lSDL2_ttf -lSDL2_mixer -lSDL2_test -lSDL2 "
					+ "-I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL2 "
					+ "-Wl,--no-undefined -shared");
			// setText stores the default itself, so false stops the empty input overwriting it.
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
