// Stand-in for Play billing, which is not here: setup succeeds; the store's products and prices come from
// iab-products.properties; a purchase starts a purchase screen for a result and then answers unpaid.
// Only the tests set the store to paid: a purchase then succeeds and is owned until consumed.
package org.cocos2dx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final String ACTION_PURCHASE = "org.cocos2dx.util.stub.PURCHASE";

	/** Whether the store takes payment; set by the tests alone. */
	static boolean sPaid = false;
	/** The store's owned purchases by order id; they outlive a helper. */
	static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static Properties sProducts;

	private final Context mContext;
	private int mRequestCode;
	private String mPurchaseSku;
	private String mPurchasePayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The public key is ignored, while the real helper keeps it to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	/**
	 * This answers success at once on the caller's thread, without binding to a billing service as
	 * the real helper does.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * The listener is called before this returns, while the real helper queries on a background
	 * thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();
		for (String sku : querySkuDetails ? moreSkus : new ArrayList<String>()) {
			String price = products().getProperty(sku);
			if (price != null)
				skuDetails.add(new SkuDetails(sku, price));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(skuDetails, new ArrayList<Purchase>(sOwned.values())));
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseSku = sku;
		mPurchasePayload = extraData;
		mPurchaseListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", itemType), requestCode);
	}

	/** Answers the pending purchase when its screen returns. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned intent is never read; the outcome rests only on sPaid and the product list.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null)
			return false;
		mPurchaseListener = null;
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else if (!sPaid || products().getProperty(mPurchaseSku) == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid: " + mPurchaseSku), null);
		} else {
			try {
				String json = new JSONObject()
						.put("orderId", "GPA." + UUID.randomUUID())
						.put("packageName", mContext.getPackageName())
						.put("productId", mPurchaseSku)
						.put("purchaseTime", System.currentTimeMillis())
						.put("developerPayload", mPurchasePayload)
						.toString();
				// The signature is a Base64 SHA-256 digest of the JSON, not one a public key can
				// verify.
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
				Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(digest));
				sOwned.put(purchase.getOrderId(), purchase);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.toString()), null);
			}
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (sOwned.remove(purchase.getOrderId()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
		}
	}

	public void dispose() {
		mPurchaseListener = null;
	}

	private static Properties products() {
		if (sProducts == null) {
			sProducts = new Properties();
			try (InputStream in = IabHelper.class.getResourceAsStream("/iab-products.properties")) {
				sProducts.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("The store's product list is missing", e);
			}
		}
		return sProducts;
	}
}
