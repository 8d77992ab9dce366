// Stand-in for Unity Ads (the SDK is not here): ready once initialised with a game id; show plays
// the video to the end at once.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class UnityAds {

	private static final String TAG = "UnityAds";
	private static String sGameId;
	private static IUnityAdsListener sListener;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.d(TAG, "init " + gameId);
		sGameId = gameId;
		sListener = listener;
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void changeActivity(Activity activity) {
	}

	public static void setListener(IUnityAdsListener listener) {
		sListener = listener;
	}

	public static boolean canShow() {
		return sGameId != null && !sGameId.isEmpty();
	}

	public static boolean show(Map<String, Object> options) {
		if (!canShow())
			return false;
		Log.d(TAG, "show " + options);
		if (sListener != null)
			sListener.onVideoCompleted(String.valueOf(options.get("sid")), false);
		return true;
	}
}
