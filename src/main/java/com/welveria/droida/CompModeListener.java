/*
 * Maps the checked compile-mode radio button to a MakeSettings.updateViewVisibility code. For the
 * makefile choice, the code also depends on whether the primary or secondary group has radio_qt
 * checked and on the checkbox. radio_perfile and radio_inherit both give 0, and unlisted ids
 * change nothing.
 */
package com.welveria.droida;

import android.widget.CheckBox;
import android.widget.RadioGroup;

class CompModeListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{

    CompModeListener(MakeSettings settings, RadioGroup primaryGroup, RadioGroup secondaryGroup, CheckBox checkBox)
    {
        this.settings = settings;
        this.primaryGroup = primaryGroup;
        this.secondaryGroup = secondaryGroup;
        this.checkBox = checkBox;
    }

    @Override
	public void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        // radio_qt in either group gives 2 even if the box is ticked. Otherwise a ticked box gives
        // 5 and an unticked one gives 1.
        if(i == R.id.radio_makefile)
            if(primaryGroup.getCheckedRadioButtonId() == R.id.radio_qt || secondaryGroup.getCheckedRadioButtonId() == R.id.radio_qt)
                settings.updateViewVisibility(2);
            else
            if(checkBox.isChecked())
                settings.updateViewVisibility(5);
            else
                settings.updateViewVisibility(1);
        if(i == R.id.radio_configure)
            settings.updateViewVisibility(3);
        if(i == R.id.radio_perfile)
            settings.updateViewVisibility(0);
        if(i == R.id.radio_inherit)
            settings.updateViewVisibility(0);
        if(i == R.id.radio_simplemultifile)
            settings.updateViewVisibility(4);
    }

    final MakeSettings settings;
    private final RadioGroup primaryGroup;
    private final RadioGroup secondaryGroup;
    private final CheckBox checkBox;
}
