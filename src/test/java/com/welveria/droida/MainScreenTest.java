/*
 * Launches the app and checks that it lands on the main screen: one tab, the editor and run button
 * showing, and eight side-menu rows. The action bar's home item opens the drawer, and with text
 * typed, row 0 adds a second tab and closes the drawer.
 */
package com.welveria.droida;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@Test
	public void startsToTheMainScreen() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		assertEquals(1, main.tabManager.tabCount);
		assertTrue(main.editor.isShown());
		assertTrue(main.findViewById(R.id.btn_run).isShown());
		assertEquals(8, ((android.widget.ListView) main.findViewById(R.id.sidemenu_list)).getAdapter().getCount());

		// The action bar's home button opens the drawer; a row acts and closes it.
		assertTrue((main.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		org.robolectric.Shadows.shadowOf(main).clickMenuItem(android.R.id.home);
		android.widget.ListView side = (android.widget.ListView) main.findViewById(R.id.sidemenu_list);
		assertTrue(side.isShown());
		main.editor.setText("x");
		side.performItemClick(null, 0, 0);
		assertEquals(2, main.tabManager.tabCount);
		assertFalse(side.isShown());
	}
}
