package com.norvolio.game.ads.vedio;

import android.app.Activity;

/**
 * A video ad network, driven by AppActivity's lifecycle and played through VideoAdsHelper.
 */
public interface BaseVideoAdsAdapter {

	void onActivityCreate(Activity activity);

	void onActivityResume(Activity activity);

	void onActivityPause(Activity activity);

	void onActivityDestroy(Activity activity);

	void playVideoAds();

	boolean isVideoAdsAvailable();
}
