/*
 * Preference click handler that opens the market page through DialogUtils.openSdmMarket for the
 * activity given at construction.
 */
package com.welveria.droida;

import android.app.Activity;
import android.preference.Preference;

class ActivityPreferenceClickListener implements Preference.OnPreferenceClickListener {
  private final Activity activity;
  final CPreferences preferences;

  ActivityPreferenceClickListener(CPreferences preferences, Activity activity) {
    this.preferences = preferences;
    this.activity = activity;
  }

  public boolean onPreferenceClick(Preference preference) {
    DialogUtils.openSdmMarket(activity);
    // Returning true marks the click as handled, so the preference does not run its default
    // action.
    return true;
  }
}
