/*
 * Receives Unity Ads video-completion callbacks and logs each one. Only completions that were not
 * skipped are passed on to VideoAdsHelper.onVideoAdsFinished; a skipped video ends with just the
 * log line.
 */
package com.norvolio.game.ads;

import com.norvolio.util.LogUtil;
import com.unity3d.ads.android.IUnityAdsListener;

public class UnityVideoAdsEventListerner implements IUnityAdsListener {

	/**
	 * getName gives the fully qualified class name, so a log filter has to match the package path
	 * as well.
	 */
	private static String TAG = UnityVideoAdsEventListerner.class.getName();

	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) {
		LogUtil.d(TAG, "Unity video completed, skipped = " + skipped);
		// Only a video watched to the end is rewarded.
		if (!skipped) {
			VideoAdsHelper.onVideoAdsFinished();
		}
	}
}
