package com.welveria.droida;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own TabHost shadows keep tabs aside instead of adding them to the TabWidget;
 * these empty shadows (robolectric.properties) let the framework's real code run.
 */
public class RealTabHost
{
	/**
	 * No methods are overridden, so TabHost's own code runs, while the ViewGroup shadow stays in
	 * force.
	 */
	@Implements(TabHost.class)
	public static class Host extends org.robolectric.shadows.ShadowViewGroup
	{
	}

	/**
	 * This is empty too, so TabSpec's own code builds the tab.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
