/*
 * Restores a default compiler and linker flag string when a text preference is edited to empty.
 * The (c4droid:...) tokens are stored exactly as written.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class NcursesFlagsResetListener implements Preference.OnPreferenceChangeListener {
  final CPreferences preferences;

  NcursesFlagsResetListener(CPreferences preferences) {
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newVal) {
    if(((String) newVal).equals("")) {
      ((EditTextPreference) preference)
              .setText("(c4droid:PIE) -lncurses -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/ncurses -Wl,-allow-shlib-undefined");
      // False rejects the empty value, while setText has already saved the default, so the field
      // is not left blank.
      return false;
    }
    return true;
  }
}
