// Stand-in for Google Mobile Ads (the SDK is not here): an ad request. Loading answers on the main
// looper: an ad unit id gets an ad, an empty or missing one an invalid request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty()) {
					if (listener != null)
						listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
					return;
				}
				onLoaded.run();
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
