// Stand-in for the Facebook SDK, a sign-in service that is not here: the SDK's start.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context sApplicationContext;

	public static void sdkInitialize(Context applicationContext) {
		sApplicationContext = applicationContext;
	}

	public static boolean isInitialized() {
		return sApplicationContext != null;
	}
}
