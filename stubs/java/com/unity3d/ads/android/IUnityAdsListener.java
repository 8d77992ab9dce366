// Stand-in for Unity Ads (the SDK is not here): told when a video was played.
package com.unity3d.ads.android;

public interface IUnityAdsListener {

	void onVideoCompleted(String itemKey, boolean skipped);
}
