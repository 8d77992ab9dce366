// Stand-in for the Vungle SDK (not here): playable once initialised with an app id; playAd plays
// the ad to the end at once.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

	private static final String TAG = "VunglePub";
	private static final VunglePub sInstance = new VunglePub();

	private String mAppId;
	private final List<EventListener> mEventListeners = new ArrayList<EventListener>();

	public static VunglePub getInstance() {
		return sInstance;
	}

	public boolean init(Context context, String appId) {
		Log.d(TAG, "init " + appId);
		mAppId = appId;
		return isAdPlayable();
	}

	public void setEventListeners(EventListener... listeners) {
		mEventListeners.clear();
		mEventListeners.addAll(Arrays.asList(listeners));
	}

	public void clearEventListeners() {
		mEventListeners.clear();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean isAdPlayable() {
		return mAppId != null && !mAppId.isEmpty();
	}

	/**
	 * The ad ends at once, on the caller's thread, unlike the real SDK, which plays it
	 * asynchronously.
	 */
	public void playAd() {
		if (!isAdPlayable())
			return;
		Log.d(TAG, "playAd");
		for (EventListener listener : new ArrayList<EventListener>(mEventListeners)) {
			listener.onAdEnd(true);
		}
	}
}
