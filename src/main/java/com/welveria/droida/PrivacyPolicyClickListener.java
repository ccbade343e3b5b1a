/*
 * Preference click handler that asks the system, through the CPreferences instance, to view the
 * privacy policy page.
 */
package com.welveria.droida;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
  final CPreferences preferences;

  PrivacyPolicyClickListener(CPreferences preferences) {
    this.preferences = preferences;
  }

  public boolean onPreferenceClick(Preference preference) {
    // Any failure, such as no app able to handle the view intent, is printed and swallowed, so the
    // settings screen keeps running.
    try {
      Intent browserIntent =
              new Intent("android.intent.action.VIEW",
                      Uri.parse("http://privacy.example/privacy_policies/c4droid.html"));
      preferences.startActivity(browserIntent);
    } catch(Exception e) {
      e.printStackTrace();
    }
    // True is returned even when the launch failed, which marks the click as handled.
    return true;
  }
}
