// Stand-in for Play billing, which is not here: a purchase, read from its JSON.
package org.cocos2dx.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Unlike the real class, this reads no purchase time, state or token.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
