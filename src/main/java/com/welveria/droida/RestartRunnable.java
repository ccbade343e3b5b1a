/*
 * Posted after installation to show the SDL install dialog on the installer's activity.
 */
package com.welveria.droida;

	class RestartRunnable implements Runnable
	{
		final ToolchainInstaller tchinstall;
        RestartRunnable(ToolchainInstaller tchinstall){this.tchinstall = tchinstall;}
		@Override public void run()
		{
			DialogUtils.showSdlInstallDialog(tchinstall.activity);
		}
	}
