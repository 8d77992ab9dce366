// Stand-in for the Facebook SDK, a sign-in service that is not here: hands each activity result to the callback registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

	private CallbackManager() {
	}

	/** A later registration for the same request code replaces the earlier one. */
	public void registerCallback(int requestCode, Callback callback) {
		mCallbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = mCallbacks.get(requestCode);
		if (callback == null)
			return false;
		callback.onActivityResult(resultCode, data);
		return true;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
