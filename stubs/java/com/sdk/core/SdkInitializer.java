// Stand-in for the ad/analytics SDK's entry point com.sdk.core.SdkInitializer: it watches the
// application's activities and forwards their state restore and save to the app's callbacks.
package com.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.b.a.e;

public class SdkInitializer
{
	/** Registers callbacks on context's Application: a restored creation goes to callbacks.a, a state save to callbacks.b. */
	public static void init(Context context, e callbacks)
	{
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new StateForwarder(callbacks));
	}

	static class StateForwarder implements Application.ActivityLifecycleCallbacks
	{
		final e callbacks;

		StateForwarder(e callbacks)
		{
			this.callbacks = callbacks;
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			if (savedInstanceState != null)
				callbacks.a(activity, savedInstanceState);
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
			callbacks.b(activity, outState);
		}

		public void onActivityStarted(Activity activity)
		{
		}

		public void onActivityResumed(Activity activity)
		{
		}

		public void onActivityPaused(Activity activity)
		{
		}

		public void onActivityStopped(Activity activity)
		{
		}

		public void onActivityDestroyed(Activity activity)
		{
		}
	}
}
