// Stand-in for Google Mobile Ads (the SDK is not here): a banner, a plain view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String mAdUnitId;
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public AdListener getAdListener() {
		return mAdListener;
	}

	public void loadAd(AdRequest request) {
		request.load(mAdUnitId, mAdListener, new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}
}
