/*
 * Logs each ad lifecycle callback under a caller-chosen tag and remembers whether the latest load
 * succeeded, which owners read through isLoaded(). Failed loads are logged with a readable reason
 * from getErrorReason.
 */
package com.norvolio.game.ads;

import com.norvolio.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class GoogleAdsCommonListener extends AdListener {

	private static final String TAG = "Google Ads";
	/**
	 * Stays "Google Ads" when the no-argument constructor is used.
	 */
	private String mCallerTag = TAG;
	/**
	 * Becomes true on a successful load and false on a failed one; opening or closing an ad leaves
	 * it unchanged.
	 */
	private boolean mIsLoaded = false;

	public GoogleAdsCommonListener() {
		super();
	}

	public GoogleAdsCommonListener(String callerTag) {
		super();
		mCallerTag = callerTag;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();

		LogUtil.d(mCallerTag, "onAdLoaded");
		mIsLoaded = true;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

		String message = String.format("onAdFailedToLoad (%s)",
				getErrorReason(errorCode));
		LogUtil.d(mCallerTag, "onAdFailedToLoad : " + message);
		mIsLoaded = false;
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();

		LogUtil.d(mCallerTag, "onAdLeftApplication");
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();

		LogUtil.d(mCallerTag, "onAdOpened");
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();

		LogUtil.d(mCallerTag, "onAdClosed");
	}

	/**
	 * Gets an error reason.
	 */
	public static String getErrorReason(int errorCode) {
		// Any code not matched below returns an empty string, so the logged reason is then "()".
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

}
