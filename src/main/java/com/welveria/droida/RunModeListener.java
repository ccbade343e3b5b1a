/*
 * Keeps two radio groups mutually exclusive through the shared settings.enabled flag. When the
 * compile mode is makefile, it refreshes the visibility code: 2 for radio_qt, otherwise 5 with the
 * box ticked, otherwise 1.
 */
package com.welveria.droida;

import android.widget.CheckBox;
import android.widget.RadioGroup;

class RunModeListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{

    RunModeListener(MakeSettings settings, RadioGroup otherRunModeGroup, RadioGroup compileModeGroup, CheckBox cmakeBox)
    {
        this.settings = settings;
        this.otherRunModeGroup = otherRunModeGroup;
        this.compileModeGroup = compileModeGroup;
        this.cmakeBox = cmakeBox;
    }

    @Override
	public void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        // Clear the other group; the flag keeps its listener from clearing this one in turn
        if(i != -1 && settings.enabled)
        {
            settings.enabled = false;
            // Any callback that clearCheck fires in the other group runs before the update below,
            // so this listener's code is applied last.
            otherRunModeGroup.clearCheck();
        }
        // Reset even when nothing was cleared, so the flag is true after every call.
        settings.enabled = true;
        if(compileModeGroup.getCheckedRadioButtonId() == R.id.radio_makefile)
            if(i == R.id.radio_qt)
                settings.updateViewVisibility(2);
            else
            if(cmakeBox.isChecked())
                settings.updateViewVisibility(5);
            else
                settings.updateViewVisibility(1);
    }

    final MakeSettings settings;
    private final RadioGroup otherRunModeGroup;
    private final RadioGroup compileModeGroup;
    private final CheckBox cmakeBox;
}
