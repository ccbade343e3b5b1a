/*
 * Restores a default SDL linker and include flag string when a text preference is edited to empty.
 * The (c4droid:...) tokens are kept exactly as written.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class SdlFlagsResetListener implements Preference.OnPreferenceChangeListener {
  final CPreferences preferences;

  SdlFlagsResetListener(CPreferences preferences) {
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newVal) {
    if(((String) newVal).equals("")) {
      ((EditTextPreference) preference)
              .setText("-lSDL_image -lSDL_net -lSDL_ttf -lSDL_mixer -lSDL -I(c4droid:GCCROOT)(c4droid:PREFIX)/include/SDL -Wl,--no-undefined -shared");
      // Returning false discards the empty value, and the default written by setText stays in the
      // preference.
      return false;
    }
    return true;
  }
}
