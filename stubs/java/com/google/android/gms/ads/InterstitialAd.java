// Stand-in for Google Mobile Ads (the SDK is not here): a full-screen ad. Showing a loaded ad opens
// and closes it at once, and it is then no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		request.load(mAdUnitId, mAdListener, new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		if (mAdListener != null) {
			mAdListener.onAdOpened();
			mAdListener.onAdClosed();
		}
	}
}
