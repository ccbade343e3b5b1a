/*
 * Builds the settings screen from R.xml.cpreferences and wires listeners to individual entries.
 * onCreate greys out the compiler-argument entries unless the plugin state is 2 and compiler_mode
 * is not "1", and then attaches click and change listeners. For ten keys it then wraps each
 * entry's current listener and calls the wrapper once with the saved value, so the wrappers see
 * every stored setting when the screen opens. The static handler is recreated in every onCreate
 * and handed to the update check on each resume, while onPause clears the static pendingTask.
 */
package com.welveria.droida;

import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public class CPreferences extends PreferenceActivity
{
    static Preference.OnPreferenceChangeListener changeListener = new ListSummaryChangeListener();
    public static Runnable pendingTask = null;
    public static Handler handler = new Handler();

    /**
     * Installs a ChainedPreferenceListener built around p's current change listener, which may be
     * null, and immediately calls it with p's saved string. A key that was never saved gives "". A
     * null p is ignored. The saved value must be a String, since SharedPreferences.getString
     * throws ClassCastException for other types.
     */
    private static void applyCurrentValue(
            PreferenceManager pm, Preference p) {
        if (p != null) {
            Preference.OnPreferenceChangeListener l = p.getOnPreferenceChangeListener();
            p.setOnPreferenceChangeListener(new ChainedPreferenceListener(l));
            p.getOnPreferenceChangeListener().onPreferenceChange(p, pm.getSharedPreferences().getString(p.getKey(), ""));
        }
    }

    /**
     * Turns the per-library flag entries on or off together. A true value enables sdl2_args only
     * when the SDL2 state is nonzero, qt_args and genqtgch only when the Qt state is nonzero, and
     * sfml_args, fltk_args and alleg_args only when the FLTK state is nonzero. Every key must
     * exist in the XML, or findPreference returns null and this throws.
     */
    public void setCompilerArgsEnabled(boolean value)
    {
        findPreference("gcc_args").setEnabled(value);
        findPreference("gplusplus_args").setEnabled(value);
        findPreference("def_args").setEnabled(value);
        findPreference("sdl_args").setEnabled(value);
        findPreference("sdl2_args").setEnabled(value && (DialogUtils.getSdl2State(this) != 0));
        findPreference("na_args").setEnabled(value);
        findPreference("qt_args").setEnabled(value && (DialogUtils.getQtState(this) != 0));
        findPreference("genqtgch").setEnabled(value && (DialogUtils.getQtState(this) != 0));
        findPreference("sfml_args").setEnabled(value && (DialogUtils.getFltkState(this) != 0));
        findPreference("fltk_args").setEnabled(value && (DialogUtils.getFltkState(this) != 0));
        findPreference("alleg_args").setEnabled(value && (DialogUtils.getFltkState(this) != 0));
    }

    /**
     * Toggles the eight editor-behaviour entries as one group, with no further conditions.
     */
    public void setEditorOptionsEnabled(boolean value)
    {
        findPreference("autoindent").setEnabled(value);
        findPreference("linenumbers").setEnabled(value);
        findPreference("tab_length").setEnabled(value);
        findPreference("tab_spaces").setEnabled(value);
        findPreference("textwarrior_mode").setEnabled(value);
        findPreference("gboard_hack").setEnabled(value);
        findPreference("remember_hwstate").setEnabled(value);
        findPreference("autocomplete").setEnabled(value);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        DialogUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Recreated here so it is bound to the looper of the thread running onCreate, the main
        // thread; onResume hands this instance to the update check.
        handler = new Handler();
        addPreferencesFromResource(R.xml.cpreferences);
        CheckBoxPreference p_root_view = (CheckBoxPreference)findPreference("rootshell");
        DialogUtils.loadNativeLibs(this, false);
        // Flags stay editable only when the plugin state is exactly 2 and compiler_mode is not
        // "1". For example, state 2 with mode "0" leaves them enabled, while state 1 or mode "1"
        // disables them all.
        if (DialogUtils.getPluginState(this) != 2 ||
            ((ListPreference)findPreference("compiler_mode")).getValue().equals("1"))
            setCompilerArgsEnabled(false);
        findPreference("inst_gcc").setOnPreferenceClickListener(new CompilerModeClickListener(this, this));
        findPreference("inst_sdl").setOnPreferenceClickListener(new ActivityPreferenceClickListener(this, this));
        findPreference("priv_pol_fake_pref").setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
        ((EditTextPreference)findPreference("gcc_args")).setOnPreferenceChangeListener(new DefaultTextResetListener(this));
        ((EditTextPreference)findPreference("gplusplus_args")).setOnPreferenceChangeListener(new AltDefaultTextResetListener(this));
        ((EditTextPreference)findPreference("def_args")).setOnPreferenceChangeListener(new NcursesFlagsResetListener(this));
        ((EditTextPreference)findPreference("sdl_args")).setOnPreferenceChangeListener(new SdlFlagsResetListener(this));
        ((EditTextPreference)findPreference("sdl2_args")).setOnPreferenceChangeListener(new LibraryFlagsDefaultListener(this));
        ((EditTextPreference)findPreference("na_args")).setOnPreferenceChangeListener(new NativeGlueFlagsDefaultListener(this));
        ((EditTextPreference)findPreference("qt_args")).setOnPreferenceChangeListener(new QtFlagsDefaultListener(this));
        ((EditTextPreference)findPreference("indent_args")).setOnPreferenceChangeListener(new IndentFlagsDefaultListener(this));

        // Each row pairs a key prefix with a default flag string. The loop below forms the key by
        // appending "_args", so "fltk" wires fltk_args, and it passes the whole row to that
        // entry's listener.
        String[][] textpref = new String[][]{
                            {"sfml" , "-lsfml-graphics -lsfml-window -lsfml-audio -lsfml-network -lsfml-system -Wl,--no-undefined -shared"},
                            {"fltk" , "-lfltk_images -lfltk_forms -lfltk -Wl,--no-undefined -shared"},
                            {"alleg", "-lallegro_main -lallegro_image -lallegro_primitives -lallegro_color -lallegro_memfile -lallegro_font -lallegro_ttf -lallegro_acodec -lallegro_audio -lallegro -Wl,--no-undefined -shared"}
                            };
        for (String[] tp : textpref)
            ((EditTextPreference)findPreference(tp[0]+"_args")).setOnPreferenceChangeListener(new DefaultTextListener(this, tp));
        ((ListPreference)findPreference("compiler_mode")).setOnPreferenceChangeListener(new CompilerModeChangeListener(this, this));
        ((ListPreference)findPreference("syntaxhlmode")).setOnPreferenceChangeListener(new OptionEnabledListener(this));
        ((ListPreference)findPreference("tabsconf")).setOnPreferenceChangeListener(new HoneycombOnlyListener(this, this));

        ((ListPreference)findPreference("btnloc")).setOnPreferenceChangeListener(new HoneycombOnlyListener(this, this));

        ((EditTextPreference)findPreference("runterm_autorun")).setOnPreferenceChangeListener(new ShellEnvDefaultListener(this));
        ((EditTextPreference)findPreference("runterm_shell")).setOnPreferenceChangeListener(new ShellDefaultListener(this));

        // Runs only after every listener above is attached, so each wrapper is built around the
        // listener set in this method. Keys given no listener here, such as font_name, get a
        // wrapper around whatever listener the entry already had, possibly none.
        applyCurrentValue(getPreferenceManager(), findPreference("compiler_mode"));
        applyCurrentValue(getPreferenceManager(), findPreference("syntaxhlmode"));
        applyCurrentValue(getPreferenceManager(), findPreference("btnloc"));
        applyCurrentValue(getPreferenceManager(), findPreference("tabsconf"));
        applyCurrentValue(getPreferenceManager(), findPreference("font_name"));
        applyCurrentValue(getPreferenceManager(), findPreference("font_size"));
        applyCurrentValue(getPreferenceManager(), findPreference("textwarrior_mode"));
        applyCurrentValue(getPreferenceManager(), findPreference("app_theme"));
        applyCurrentValue(getPreferenceManager(), findPreference("runterm_shell"));
        applyCurrentValue(getPreferenceManager(), findPreference("tab_length"));
    }

    /**
     * pendingTask is cleared on every pause, so a value set while this screen was showing does not
     * carry over to the next resume.
     */
    @Override
    protected void onPause() { pendingTask=null; super.onPause(); };
    @Override
    protected void onResume()
    {
        super.onResume();
        // Scheduled on every resume, not only on creation, using the handler made in onCreate.
        DialogUtils.scheduleUpdateCheck(this, handler);
    }
}
