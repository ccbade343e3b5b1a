package com.welveria.droida;

import android.widget.CheckBox;
import android.widget.RadioGroup;

class RunModeListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{

    RunModeListener(MakeSettings makesettings, RadioGroup radiogroup, RadioGroup radiogroup1, CheckBox checkbox)
    {
        settings = makesettings;
        primaryGroup = radiogroup;
        secondaryGroup = radiogroup1;
        checkBox = checkbox;
    }

    @Override
	public void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        // Clear the other group; the flag keeps its listener from clearing this one in turn
        if(i != -1 && settings.enabled)
        {
            settings.enabled = false;
            primaryGroup.clearCheck();
        }
        settings.enabled = true;
        if(secondaryGroup.getCheckedRadioButtonId() == R.id.radio_makefile)
            if(i == R.id.radio_qt)
                settings.updateViewVisibility(2);
            else
            if(checkBox.isChecked())
                settings.updateViewVisibility(5);
            else
                settings.updateViewVisibility(1);
    }

    final MakeSettings settings;
    private final RadioGroup primaryGroup;
    private final RadioGroup secondaryGroup;
    private final CheckBox checkBox;
}
