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
	}
}
