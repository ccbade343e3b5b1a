/*
 * Dialog button handler that writes UserDoesntWantFiles = true to the default shared preferences.
 * commit() stores it synchronously before onClick returns, and this listener only ever sets the
 * flag to true.
 */
package com.welveria.droida;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class DontShowFilesPrefListener implements DialogInterface.OnClickListener {
    final CCompilerMain main;

    DontShowFilesPrefListener(CCompilerMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main).edit();
        editor.putBoolean("UserDoesntWantFiles", true);
        editor.commit();
    }
}
