/*
 * Activity that edits a directory's build settings, kept as a Java Properties file whose name is
 * the intent's curdir string with .c4droid appended. onCreate loads that file, fills each field
 * from it or from a default, checks the matching run-mode and compile-mode buttons, and shows only
 * the fields the compile mode uses; listeners attached there keep the view in step with later
 * choices. OkButton reads every field back into a fresh Properties set, saves it and finishes. Run
 * modes are spread over two radio groups but saved as one number, so the switch in OkButton and
 * the one in onCreate must stay inverses of each other.
 */
package com.welveria.droida;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MakeSettings extends Activity {
    /**
     * Codes used both as stored comp_mode values and as layout modes for updateViewVisibility; the
     * two meanings differ, e.g. configure is comp_mode 2 but layout 3.
     */
    public final int valueZero = 0;
    public final int valueOne = 1;
    public final int valueTwo = 2;
    public final int valueThree = 3;
    public final int valueFour = 4;
    public final int valueFive = 5;
    boolean enabled = true;

    /**
     * Every field is saved, visible or not, so the settings of other compile modes survive a
     * switch between modes.
     */
    public void OkButton(View view) {
        EditText cmdp_text = (EditText) findViewById(R.id.make_preparetext);
        EditText cmd_text = (EditText) findViewById(R.id.make_commandtext);
        EditText conf_cmd_text = (EditText) findViewById(R.id.make_conftext);
        EditText sm_names = (EditText) findViewById(R.id.sm_names);
        EditText qmake_cmd_text = (EditText) findViewById(R.id.qmake_commandtext);
        EditText cmake_cmd_text = (EditText) findViewById(R.id.cmake_commandtext);
        EditText cmd_binfname = (EditText) findViewById(R.id.make_binname);
        CheckBox cb_confint = (CheckBox) findViewById(R.id.ch_confinternal);
        CheckBox cb_confpatch = (CheckBox) findViewById(R.id.ch_confpatch);
        CheckBox cb_cmake = (CheckBox) findViewById(R.id.ch_usecmake);
        RadioGroup rg_rm1 = (RadioGroup) findViewById(R.id.make_runmode_1);
        RadioGroup rg_rm2 = (RadioGroup) findViewById(R.id.make_runmode_2);
        RadioGroup rg_cm = (RadioGroup) findViewById(R.id.rg_cm);
        // The activity needs a curdir extra; without any extras getExtras() returns null and this
        // line throws.
        String curdir_ = this.getIntent().getExtras().getString("curdir");
        Properties cprop = new Properties();
        cprop.setProperty("prepare_cmds", cmdp_text.getText().toString());
        cprop.setProperty("make_cmd", cmd_text.getText().toString());
        cprop.setProperty("qmake_cmd", qmake_cmd_text.getText().toString());
        cprop.setProperty("cmake_cmd", cmake_cmd_text.getText().toString());
        cprop.setProperty("sm_names", sm_names.getText().toString());
        cprop.setProperty("conf_cmd", conf_cmd_text.getText().toString());
        cprop.setProperty("use_cmake", Boolean.toString(cb_cmake.isChecked()));
        cprop.setProperty("conf_internal", Boolean.toString(cb_confint.isChecked()));
        cprop.setProperty("conf_patch", Boolean.toString(cb_confpatch.isChecked()));
        String binfname = cmd_binfname.getText().toString();
        cprop.setProperty("binary_fname", binfname);
        int rmID = 0;
        // The run mode is taken from whichever of the two groups has a selection
        rmID = (rg_rm1.getCheckedRadioButtonId() != -1) ? rg_rm1.getCheckedRadioButtonId() : rg_rm2.getCheckedRadioButtonId();
        // With no button checked in either group, rmID is -1, no case matches, and run_mode is
        // saved as 0.
        int mode = 0;
        // Codes skip 5 and do not follow button order, e.g. radio_qt saves 3 and radio_sdl2 saves
        // 4; onCreate's switch maps each code back to its button, so both must change together.
        switch (rmID) {
            case R.id.radio_term:
                mode = 0;
                break;
            case R.id.radio_sdl:
                mode = 1;
                break;
            case R.id.radio_sdl2:
                mode = 4;
                break;
            case R.id.radio_qt:
                mode = 3;
                break;
            case R.id.radio_sfml:
                mode = 6;
                break;
            case R.id.radio_fltk:
                mode = 7;
                break;
            case R.id.radio_alleg:
                mode = 8;
                break;
            case R.id.radio_na:
                mode = 2;
                break;
        }
        cprop.setProperty("run_mode", Integer.toString(mode));

        int cmode = 0;
        // Compile mode codes 0 to 4 match onCreate's cmode switch; with no button checked, 0 is
        // saved, which is the per-file code.
        switch (rg_cm.getCheckedRadioButtonId()) {
            case R.id.radio_perfile:
                cmode = valueZero;
                break;
            case R.id.radio_makefile:
                cmode = valueOne;
                break;
            case R.id.radio_configure:
                cmode = valueTwo;
                break;
            case R.id.radio_inherit:
                cmode = valueThree;
                break;
            case R.id.radio_simplemultifile:
                cmode = valueFour;
                break;
        }
        cprop.setProperty("comp_mode", Integer.toString(cmode));
        try {
            // The path is plain concatenation: curdir /s/proj/ gives /s/proj/.c4droid inside the
            // folder, but /s/proj gives /s/proj.c4droid beside it.
            FileOutputStream out = new FileOutputStream(curdir_ + ".c4droid");
            try {
                cprop.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed save only shows an error; the activity still finishes below.
            DialogUtils.showErrorMessage(this, "Error while saving preferences");
        }
        // Warns only for makefile mode (comp_mode 1) with an empty binary name; the settings are
        // already saved either way.
        if ("".equals(binfname) && cmode == 1)
            DialogUtils.showErrorMessage(this, "警告！未指定输出二进制文件名。");
        finish();
    }

    /**
     * Builds a space-separated list of the names in dir that SourceFileFilter accepts, quoting
     * names that contain spaces: a.c and my file.c give a.c "my file.c".
     */
    public String listFileNames(String dir) {
        StringBuilder result = new StringBuilder("");
        File wd = new File(dir);
        try {
            String[] fl = wd.list(new SourceFileFilter(this));
            // File.list returns null when dir is not a readable directory; the loop then throws,
            // the catch swallows it, and the result is empty.
            for (String f : fl) {
                if (f.contains(" "))
                    f = "\"" + f + "\"";
                result.append(" " + f);
            }
            // Drops the leading space added by the first append; an empty list stays empty.
            if (result.length() > 0)
                result.deleteCharAt(0);
        } catch (Exception e) {
        }
        return result.toString();
    }

    /**
     * Shows the fields for one layout mode: 0 none, 1 the makefile fields with the CMake box, 2
     * those fields plus the qmake command but without the CMake box, 5 the makefile fields plus
     * the cmake command, 3 the configure fields, 4 the file-name list.
     */
    public void updateViewVisibility(int mode) {
        // Everything is hidden first, so each call fully replaces the previous layout rather than
        // adding to it.
        findViewById(R.id.tv_binname).setVisibility(View.GONE);
        findViewById(R.id.tv_combefm).setVisibility(View.GONE);
        findViewById(R.id.tv_makecom).setVisibility(View.GONE);
        findViewById(R.id.tv_runmode).setVisibility(View.GONE);
        findViewById(R.id.make_preparetext).setVisibility(View.GONE);
        findViewById(R.id.make_commandtext).setVisibility(View.GONE);
        findViewById(R.id.make_binname).setVisibility(View.GONE);
        findViewById(R.id.make_runmode_1).setVisibility(View.GONE);
        findViewById(R.id.make_runmode_2).setVisibility(View.GONE);

        findViewById(R.id.tv_qmakecom).setVisibility(View.GONE);
        findViewById(R.id.qmake_commandtext).setVisibility(View.GONE);
        findViewById(R.id.tv_cmakecom).setVisibility(View.GONE);
        findViewById(R.id.cmake_commandtext).setVisibility(View.GONE);
        findViewById(R.id.ch_usecmake).setVisibility(View.GONE);

        findViewById(R.id.tv_confcom).setVisibility(View.GONE);
        findViewById(R.id.make_conftext).setVisibility(View.GONE);
        findViewById(R.id.ch_confinternal).setVisibility(View.GONE);
        findViewById(R.id.ch_confpatch).setVisibility(View.GONE);

        findViewById(R.id.sm_names).setVisibility(View.GONE);
        findViewById(R.id.tv_smnames).setVisibility(View.GONE);
        if (mode == valueOne || mode == valueTwo || mode == 5) {
            findViewById(R.id.tv_binname).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_combefm).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_makecom).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_runmode).setVisibility(View.VISIBLE);
            findViewById(R.id.make_preparetext).setVisibility(View.VISIBLE);
            findViewById(R.id.make_commandtext).setVisibility(View.VISIBLE);
            findViewById(R.id.make_binname).setVisibility(View.VISIBLE);
            findViewById(R.id.make_runmode_1).setVisibility(View.VISIBLE);
            findViewById(R.id.make_runmode_2).setVisibility(View.VISIBLE);
            findViewById(R.id.ch_usecmake).setVisibility(View.VISIBLE);
            if (mode == valueTwo) {
                findViewById(R.id.tv_qmakecom).setVisibility(View.VISIBLE);
                findViewById(R.id.qmake_commandtext).setVisibility(View.VISIBLE);

                ((CheckBox) findViewById(R.id.ch_usecmake)).setChecked(false);
                findViewById(R.id.ch_usecmake).setVisibility(View.GONE);
            }
            if (mode == 5) {
                findViewById(R.id.tv_cmakecom).setVisibility(View.VISIBLE);
                findViewById(R.id.cmake_commandtext).setVisibility(View.VISIBLE);
            }
        }
        if (mode == valueThree) {
            findViewById(R.id.ch_confinternal).setVisibility(View.VISIBLE);
            findViewById(R.id.ch_confpatch).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_confcom).setVisibility(View.VISIBLE);
            findViewById(R.id.make_conftext).setVisibility(View.VISIBLE);
        }
        if (mode == valueFour) {
            findViewById(R.id.sm_names).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_smnames).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DialogUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_layout);
        String curdir_ = this.getIntent().getExtras().getString("curdir");
        EditText cmdp_text = (EditText) findViewById(R.id.make_preparetext);
        EditText qmake_cmd_text = (EditText) findViewById(R.id.qmake_commandtext);
        EditText cmake_cmd_text = (EditText) findViewById(R.id.cmake_commandtext);
        EditText conf_cmd_text = (EditText) findViewById(R.id.make_conftext);
        EditText sm_names = (EditText) findViewById(R.id.sm_names);
        EditText cmd_text = (EditText) findViewById(R.id.make_commandtext);
        EditText cmd_binfname = (EditText) findViewById(R.id.make_binname);
        CheckBox cb_confint = (CheckBox) findViewById(R.id.ch_confinternal);
        CheckBox cb_confpatch = (CheckBox) findViewById(R.id.ch_confpatch);
        RadioGroup rg_rm1 = (RadioGroup) findViewById(R.id.make_runmode_1);
        RadioGroup rg_rm2 = (RadioGroup) findViewById(R.id.make_runmode_2);
        RadioGroup rg_cm = (RadioGroup) findViewById(R.id.rg_cm);
        CheckBox cb_cmake = (CheckBox) findViewById(R.id.ch_usecmake);
        // Listeners are attached before the stored values are applied, so the check and setChecked
        // calls below fire them too; the visibility calls at the end then set the final layout.
        rg_cm.setOnCheckedChangeListener(new CompModeListener(this, rg_rm1, rg_rm2, cb_cmake));
        rg_rm1.setOnCheckedChangeListener(new RunModeListener(this, rg_rm2, rg_cm, cb_cmake));
        rg_rm2.setOnCheckedChangeListener(new RunModeListener(this, rg_rm1, rg_cm, cb_cmake));
        cb_cmake.setOnCheckedChangeListener(new UseCmakeListener(this, rg_rm1, rg_rm2));
        // Horizontal scrolling keeps long command lines from wrapping.
        cmdp_text.setHorizontallyScrolling(true);
        conf_cmd_text.setHorizontallyScrolling(true);
        Properties rprop = new Properties();
        try {
            // A missing or unreadable file leaves rprop empty, so every field takes its default.
            FileInputStream in = new FileInputStream(curdir_ + ".c4droid");
            try {
                rprop.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
        }
        cmdp_text.setText(rprop.getProperty("prepare_cmds", DialogUtils.getCompilerEnvScript()));
        cmd_text.setText(rprop.getProperty("make_cmd", "make CC=\"$CC\" CXX=\"$CXX\" SHELL=\"$SHELL\""));
        conf_cmd_text.setText(rprop.getProperty("conf_cmd", DialogUtils.getBuildEnvScript()));
        // Defaults to the directory's current source-file list, so a new project starts with every
        // file the filter accepts.
        sm_names.setText(rprop.getProperty("sm_names", listFileNames(curdir_)));
        qmake_cmd_text.setText(DialogUtils.fixQmakeSpec(rprop.getProperty("qmake_cmd", "export PATH=(c4droid:GCCROOT)qt/bin/:$PATH\nqmake -spec android-g++")));
        cmake_cmd_text.setText(rprop.getProperty("cmake_cmd", "cmake ."));
        cb_cmake.setChecked(Boolean.parseBoolean(rprop.getProperty("use_cmake", Boolean.toString(false))));
        cmd_binfname.setText(rprop.getProperty("binary_fname", ""));
        try {
            cb_confint.setChecked(Boolean.parseBoolean(rprop.getProperty("conf_internal", Boolean.toString(false))));
        } catch (Exception e) {

        }
        try {
            // conf_patch defaults to checked, while use_cmake and conf_internal default to
            // unchecked.
            cb_confpatch.setChecked(Boolean.parseBoolean(rprop.getProperty("conf_patch", Boolean.toString(true))));
        } catch (Exception e) {
        }
        int mode = Integer.parseInt(rprop.getProperty("run_mode", Integer.toString(0)));
        int cmode = Integer.parseInt(rprop.getProperty("comp_mode", Integer.toString(0)));
        int rmID1 = -1;
        int rmID2 = -1;
        // Inverse of OkButton's run mode switch: each code checks its button in rg_rm1 or rg_rm2,
        // and an unknown code leaves both ids at -1.
        switch (mode) {
            case 0:
                rmID1 = R.id.radio_term;
                break;
            case 1:
                rmID1 = R.id.radio_sdl;
                break;
            case 4:
                rmID1 = R.id.radio_sdl2;
                break;
            case 3:
                rmID2 = R.id.radio_qt;
                break;
            case 6:
                rmID2 = R.id.radio_sfml;
                break;
            case 7:
                rmID2 = R.id.radio_fltk;
                break;
            case 8:
                rmID2 = R.id.radio_alleg;
                break;
            case 2:
                rmID1 = R.id.radio_na;
                break;
        }
        // check(-1) clears a group, so after these two calls at most one group holds a selection,
        // e.g. run_mode 3 checks radio_qt and clears rg_rm1.
        rg_rm1.check(rmID1);
        rg_rm2.check(rmID2);
        int cmID = 0;
        // Unknown comp_mode values leave cmID at 0, which matches no compile mode button, so no
        // layout branch below runs.
        switch (cmode) {
            case 0:
                cmID = R.id.radio_perfile;
                break;
            case 1:
                cmID = R.id.radio_makefile;
                break;
            case 2:
                cmID = R.id.radio_configure;
                break;
            case 3:
                cmID = R.id.radio_inherit;
                break;
            case 4:
                cmID = R.id.radio_simplemultifile;
                break;
        }
        rg_cm.check(cmID);
        // Makefile mode picks among three layouts: layout 2 when radio_qt is checked in either
        // group, else 5 when the CMake box is checked, else 1. For example, run_mode 3 with
        // comp_mode 1 shows the qmake field.
        if (cmID == R.id.radio_makefile) {
            if (rg_rm1.getCheckedRadioButtonId() == R.id.radio_qt || rg_rm2.getCheckedRadioButtonId() == R.id.radio_qt)
                updateViewVisibility(valueTwo);
            else {
                if (cb_cmake.isChecked())
                    updateViewVisibility(5);
                else
                    updateViewVisibility(valueOne);
            }
        }
        if (cmID == R.id.radio_configure) updateViewVisibility(valueThree);
        if (cmID == R.id.radio_perfile) updateViewVisibility(valueZero);
        // Inherit shows the same empty layout as per-file, with no extra fields.
        if (cmID == R.id.radio_inherit) updateViewVisibility(valueZero);
        if (cmID == R.id.radio_simplemultifile) updateViewVisibility(valueFour);
    }
}
