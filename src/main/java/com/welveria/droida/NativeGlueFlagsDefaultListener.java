/*
 * Refills an emptied native-glue flags preference with a default that compiles the native app glue
 * source, links the Android, EGL and GLES libraries and builds a shared object. Non-empty values
 * are saved as entered.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class NativeGlueFlagsDefaultListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	NativeGlueFlagsDefaultListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference)
					.setText("(c4droid:GCCROOT)(c4droid:PREFIX)/include/android_native_app_glue.c "
							+ "-landroid -lEGL -lGLESv1_CM -lGLESv2 "
							+ "-Wl,--no-undefined -shared");
			// Returning false keeps the empty input from replacing the default that setText just
			// stored.
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
