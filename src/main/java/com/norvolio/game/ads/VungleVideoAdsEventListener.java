/*
 * Receives Vungle ad-end callbacks and logs whether each view counted as successful. Only
 * successful views are passed on to VideoAdsHelper.onVideoAdsFinished; other endings produce just
 * the log line.
 */
package com.norvolio.game.ads;

import com.norvolio.util.LogUtil;
import com.vungle.publisher.EventListener;

public class VungleVideoAdsEventListener implements EventListener {

	private static String TAG = VungleVideoAdsEventListener.class.getName();

	@Override
	public void onAdEnd(boolean wasSuccessfulView) {
		LogUtil.d(TAG, "Vungle ad end, successful view = " + wasSuccessfulView);
		// Only a video watched to the end is rewarded.
		if (wasSuccessfulView) {
			VideoAdsHelper.onVideoAdsFinished();
		}
	}
}
