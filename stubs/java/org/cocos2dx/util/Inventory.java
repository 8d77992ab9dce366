// Stand-in for Play billing, which is not here: the answer to an inventory query.
package org.cocos2dx.util;

import java.util.List;

public class Inventory {

	private final List<SkuDetails> mSkuDetails;
	private final List<Purchase> mPurchases;

	public Inventory(List<SkuDetails> skuDetails, List<Purchase> purchases) {
		mSkuDetails = skuDetails;
		mPurchases = purchases;
	}

	public List<SkuDetails> getAllSkuDetails() {
		return mSkuDetails;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
