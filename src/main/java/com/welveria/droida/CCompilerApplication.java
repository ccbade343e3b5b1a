/*
 * On startup, hands the application context and a callbacks object for this app to an SDK
 * initializer.
 */
package com.welveria.droida;

import android.app.Application;

public class CCompilerApplication extends Application
{
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		com.sdk.core.SdkInitializer.init(getApplicationContext(),new CCompilerAppCallbacks(this));
	}
    
}
