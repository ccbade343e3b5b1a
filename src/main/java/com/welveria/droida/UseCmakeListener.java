/*
 * Updates the visibility code when its checkbox changes. Ticked gives 5. Unticked gives 2 if
 * either group has radio_qt checked, otherwise 1.
 */
package com.welveria.droida;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

class UseCmakeListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    UseCmakeListener(MakeSettings settings, RadioGroup primaryGroup, RadioGroup secondaryGroup)
    {
        this.settings = settings;
        this.primaryGroup = primaryGroup;
        this.secondaryGroup = secondaryGroup;
    }

    @Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // A ticked box takes precedence, so radio_qt checked with the box ticked still gives 5.
        // CompModeListener gives 2 in that case.
        if(flag)
            settings.updateViewVisibility(5);
        else
        if(primaryGroup.getCheckedRadioButtonId() == R.id.radio_qt || secondaryGroup.getCheckedRadioButtonId() == R.id.radio_qt)
            settings.updateViewVisibility(2);
        else
            settings.updateViewVisibility(1);
    }

    final MakeSettings settings;
    private final RadioGroup primaryGroup;
    private final RadioGroup secondaryGroup;
}
