// Stand-in for the ad/analytics SDK's callback interface com.b.a.e (obfuscated name): told when an
// activity is recreated with a saved state (a) and when it saves its state (b).
package com.b.a;

import android.os.Bundle;

public interface e
{
	/** The activity (an Object) is created again from the saved state bundle. */
	void a(Object activity, Bundle savedState);

	/** The activity (an Object) is saving its state into bundle. */
	void b(Object activity, Bundle outState);
}
