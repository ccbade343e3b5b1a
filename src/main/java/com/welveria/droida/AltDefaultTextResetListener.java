/*
 * Rejects an empty edit of a text preference and puts the text from DialogUtils.getGppCommand back
 * in its place.
 */
package com.welveria.droida;

import android.preference.EditTextPreference;
import android.preference.Preference;

class AltDefaultTextResetListener implements Preference.OnPreferenceChangeListener {
  final CPreferences preferences;

  AltDefaultTextResetListener(CPreferences preferences) {
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newVal) {
    if(((String) newVal).equals("")) {
      ((EditTextPreference) preference).setText(DialogUtils.getGppCommand());
      // False stops the empty value from being saved, while setText above has already stored the
      // default.
      return false;
    }
    return true;
  }
}
