/*
 * Posted after installation to show the install prompt through the installer's activity and
 * handler.
 */
package com.welveria.droida;

	class ReloadRunnable implements Runnable
	{
		final ToolchainInstaller tchinstall;
        ReloadRunnable(ToolchainInstaller tchinstall){this.tchinstall = tchinstall;}
		@Override public void run()
		{
			DialogUtils.promptInstall(tchinstall.activity, tchinstall.handler);
		}
	}
