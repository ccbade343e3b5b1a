/*
 * Refills an emptied Qt flags preference with a default string. It adds the Qt library directory,
 * links Qt5Core, Qt5Gui and Qt5Widgets, adds their include directories and builds a shared object.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class QtFlagsDefaultListener implements Preference.OnPreferenceChangeListener
{
	final CPreferences prefs;

	QtFlagsDefaultListener(CPreferences prefs)
	{
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object object)
	{
		boolean retValue = true; // Indicates whether or not to save the change
		// Only the exact empty string triggers the default; whitespace-only text is saved as is.
		if (((String) object).equals(""))
		{
			((EditTextPreference) preference)
					.setText(
							"-L(c4droid:QTLIBPATH) -lQt5Core -lQt5Gui -lQt5Widgets "
									+ "-I(c4droid:GCCROOT)qt/include "
									+ "-I(c4droid:GCCROOT)qt/include/QtCore "
									+ "-I(c4droid:GCCROOT)qt/include/QtGui "
									+ "-I(c4droid:GCCROOT)qt/include/QtWidgets "
									+ "-Wl,--no-undefined -shared");
			// false drops the empty value so it does not overwrite the text set above.
			retValue = false; // Text is no longer empty
		}
		return retValue;
	}
}
