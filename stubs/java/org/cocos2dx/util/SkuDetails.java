// Stand-in for Play billing, which is not here: a product of the store and its price.
package org.cocos2dx.util;

public class SkuDetails {

	private final String mSku;
	private final String mPrice;

	public SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
