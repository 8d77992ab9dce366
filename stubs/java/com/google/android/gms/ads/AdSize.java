// Stand-in for Google Mobile Ads (the SDK is not here): an ad's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidthInPixels(Context context) {
		return Math.round(mWidth * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
	}
}
