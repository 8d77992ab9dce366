/*
 * Runs in-app billing for gem packs through a lazily created singleton. init loads the delivered
 * and consumed order-ID sets from SharedPreferences and starts IabHelper setup; a failed setup
 * leaves mHelper null, which later entry points check. Fresh purchases, and owned purchases found
 * by an inventory query, are queued in m_vecUncomsumePurchase. Each one's JSON and signature then
 * go to native code on the GL thread. The order-ID callbacks deliver valid and repeated orders to
 * Lua once, record them, and consume them, while invalid orders are only consumed. Each consume
 * result triggers a consume of the next delivered-but-unconsumed order, so billing calls run on
 * the UI thread and Lua or native calls on the GL thread.
 */
package com.norvolio.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.norvolio.util.LogUtil;
import com.selvano.games.bubblepirates.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.IabHelper;
import org.cocos2dx.util.IabResult;
import org.cocos2dx.util.Inventory;
import org.cocos2dx.util.Purchase;

public class GPlayPayDelegate implements PreferenceManager.OnActivityResultListener {

	static final String TAG = GPlayPayDelegate.class.getName();
	private static int CHECK_INTERVAL = 60 * 1000;
	private static int MSG_CHECK_PURCHASE = 1;
	/**
	 * Only its distinctness among the activity's request codes matters; launchPurchaseFlow starts
	 * each purchase with it.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary code
	private static final String BASE64ENCODED_PUBLICKEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * These product IDs are queried for details and purchases. The last dot-separated part becomes
	 * the gem count in the tip, e.g. gems.55 shows 55.
	 */
	private static final String[] allSkus = new String[] {"com.norvolio.bubble.gems.10", "com.norvolio.bubble.gems.27", "com.norvolio.bubble.gems.55", "com.norvolio.bubble.gems.285", "com.norvolio.bubble.gems.618"};

	private static GPlayPayDelegate s_Instance = null;

	private AppActivity m_oActivity = null;
	private IabHelper mHelper = null;

	/**
	 * Holds purchases that are waiting for a verdict or a consume, looked up by order ID. An entry
	 * is removed only after a successful consume, and a purchase reported twice is queued twice.
	 */
	private Vector<Purchase> m_vecUncomsumePurchase = new Vector<Purchase>();
	private final static String DELIVERED_ORDER_PREFERENCES_NAME = "com.selvano.games.bubblepirates.DeliveredOrderList"; // SharedPreferences数据表名称
	/**
	 * The count key and the indexed keys store each set one string per key on releases before
	 * Honeycomb, which lack string-set preferences.
	 */
	private final static String KEY_DELIVERED_ORDER_COUNT = "Key_Delivered_Order_COUNT";					   			// 已处理订单数量
	private final static String KEY_DELIVERED_ORDER_ID_FORMAT = "Key_Delivered_Order_%d";								// 已处理订单
	private final static String KEY_DELIVERED_ORDER_SET = "Key_Delivered_Order_Set";										// 已处理订单
	private final static String KEY_COMSUME_ORDER_COUNT = "Key_Comsume_Order_Count";
	private final static String KEY_COMSUME_ORDER_ID_FORMAT = "Key_Delivered_Order_%d";
	private final static String KEY_COMSUME_ORDER_SET = "Key_Comsume_Order_Set";
	private SharedPreferences mSharedPreferences;															   			// 已处理的订单列表的SharedPreferences
	/**
	 * deliveryOrder checks this set before sending a reward to Lua, so a repeated verdict does not
	 * grant gems again, even across restarts.
	 */
	private Set<String> m_setDeliveredOrderID = new HashSet<String>();													// 已处理（Delivery）的订单列表
	/**
	 * Delivered IDs missing from this set are the backlog that sendComsumeMsgForDeliveryOrder
	 * works through.
	 */
	private Set<String> m_setConsumeOrderID = new HashSet<String>();																// 已消耗（Consume）的订单列表

	/**
	 * Later callbacks reach the instance through s_Instance, so they act on whichever instance is
	 * current.
	 */
	public static GPlayPayDelegate getInstance() {
		if (s_Instance == null)
			s_Instance = new GPlayPayDelegate();
		return s_Instance;
	}

	/**
	 * Disposes the helper before dropping the singleton, so the next getInstance has no helper
	 * until init runs again.
	 */
	public static void destoryInstance() {
		if (s_Instance != null && s_Instance.mHelper != null) {
			s_Instance.mHelper.dispose();
			s_Instance.mHelper = null;
		}
		s_Instance = null;
	}

	/**** 初始化 ****/

	public void init(AppActivity p_oActivity) {
		// Must run before any other method, because every path uses the activity and preferences
		// set here.
		m_oActivity = p_oActivity;

		mSharedPreferences = m_oActivity.getSharedPreferences(DELIVERED_ORDER_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The stored set replaces the field; on first run the empty default set stays.
			m_setDeliveredOrderID = mSharedPreferences.getStringSet(KEY_DELIVERED_ORDER_SET, m_setDeliveredOrderID);
			m_setConsumeOrderID =  mSharedPreferences.getStringSet(KEY_COMSUME_ORDER_SET, m_setConsumeOrderID);
		} else {
			int iDeliveredOrderCount = mSharedPreferences.getInt(KEY_DELIVERED_ORDER_COUNT, 0);
			// Reads keys 0 to count-1 and skips blank values, e.g. a count of 2 reads the _0 and
			// _1 keys.
			for (int i = 0; i < iDeliveredOrderCount; i++) {
				String strOrder = mSharedPreferences.getString(String.format(KEY_DELIVERED_ORDER_ID_FORMAT, i), "");
				if (strOrder != null && !strOrder.isEmpty()) {
					m_setDeliveredOrderID.add(strOrder);
				}
			}

			int iConsumeOrderCount = mSharedPreferences.getInt(KEY_COMSUME_ORDER_COUNT, 0);
			for (int i = 0; i < iConsumeOrderCount; i++) {
				String strOrder = mSharedPreferences.getString(String.format(KEY_COMSUME_ORDER_ID_FORMAT, i), "");
				if (strOrder != null && !strOrder.isEmpty()) {
					m_setConsumeOrderID.add(strOrder);
				}
			}
		}

		// 查看Google Play服务是否存在
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (m_oActivity.getPackageManager().queryIntentServices(serviceIntent, 0) == null) {
			LogUtil.w(TAG, "The google play sever is not exist!");
			return;
		}

		// 进行Google Play Pay服务初始化
		try {
			// Anything thrown during setup leaves mHelper null, which turns billing off instead of
			// failing init.
			startSetup();
		} catch (Throwable error) {
			mHelper = null;
			LogUtil.e(TAG, "There is a problem on init google play sever", error);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
		// Always returns false, so the result is not reported as consumed by this listener.
		return false;
	}

	/****** 常用函数 *******/

	// 初始化Google Play Pay服务
	public void startSetup() {
		// mHelper is set before the async setup ends. A failed setup later nulls it, and that null
		// is what the other methods test.
		mHelper = new IabHelper(m_oActivity, BASE64ENCODED_PUBLICKEY);
		LogUtil.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LogUtil.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					onSetupGPlayPayFailed(result);
				} else {
					onSetupGPlayPaySuccess();
				}
			}
		});
	}

	// 服务初始化成功
	public void onSetupGPlayPaySuccess() {
		if (mHelper == null) {
			LogUtil.w(TAG, "There is a error on setup gplay pay!");
			return;
		} else {
			LogUtil.d(TAG, "Setup finished.");
		}
	}

	// 服务初始化失败
	public void onSetupGPlayPayFailed(IabResult result) {
		LogUtil.w(TAG, "Problem setting up in-app billing: " + result);
		// Nulling the helper is how setup failure reaches startQueryInventory and
		// startPurchaseRequest.
		mHelper = null;
	}

	// 开始进行商品查询
	public void startQueryInventory() {
		if (mHelper == null) {
			LogUtil.w(TAG, "It cannot query because there is a problem on setup iab!");
			return;
		}

		LogUtil.d(TAG, "Start query inventory!");
		// 切换到UI线程
		m_oActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Passing true requests SKU details along with owned purchases, and
					// onQueryInventorySuccess needs both.
					mHelper.queryInventoryAsync(true, Arrays.asList(allSkus), new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							LogUtil.d(TAG, "Query inventory finished.");
							if (result.isFailure()) {
								// handle error here
								s_Instance.onQueryInventoryFailure(result);
							} else {
								s_Instance.onQueryInventorySuccess(inventory);
							}
						}
					});
				} catch (Throwable t) {
					LogUtil.e(TAG, "There is a problem on query", t);
				}
			}
		});
	}

	// 商品查询成功
	public void onQueryInventorySuccess(Inventory p_oInventory) {
		if (mHelper == null) {
			LogUtil.w(TAG, "there is a error on Query gplay pay!");
			return;
		}
		// Store data is refreshed first. Then every owned purchase re-enters the verify path, so
		// ones left unconsumed earlier are resubmitted, and the delivered set blocks a second
		// grant.
		GPlayPayHelper.getInstance().updateGameStoreData(m_oActivity, p_oInventory.getAllSkuDetails());

		//将未校验的订单压入前台校验
		pushPurchaseToVerifyList(p_oInventory.getAllPurchases());
	}

	public void pushPurchaseToVerifyList(List<Purchase> p_lstPurchases) {
		for (Purchase p : p_lstPurchases) {
			onPurchaseSuccess(p);
		}
	}

	// 查询商品信息失败
	public void onQueryInventoryFailure(IabResult result) {
		LogUtil.d(TAG, "Failed to query inventory: " + result);
	}


	/******  购买处理 *******/

	// 商品购买
	public void startPurchaseRequest(String sku, String pld) {
		LogUtil.d(TAG, "purchaseProduct sku: " + sku + ", pld: " + pld);
		// With no helper, the player sees an error toast instead of a purchase flow.
		if (mHelper == null) {
			m_oActivity.showToastMsg(m_oActivity.getString(R.string.google_play_exception));
			return;
		}
		// 切换到UI线程
		m_oActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// pld goes in as the developer payload and comes back inside the purchase,
					// where deliveryOrder passes it to Lua.
					mHelper.launchPurchaseFlow(m_oActivity, sku, "inapp", RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
							LogUtil.d(TAG, "Purchase Finished");
							if (result.isFailure()) {
								onPurchaseFailed(result, purchase);
							} else {
								// 调用成功并进行服务器端验证
								onPurchaseSuccess(purchase);
							}
						}
					}, pld);
				} catch (Throwable e) {
					LogUtil.e(TAG, "Purchase Error", e);
					m_oActivity.showToastMsg("Purchase Error");
				}
			}
		});
	}

	// 商品购买成功
	public void onPurchaseSuccess(Purchase p_oPurchase) {
		if (p_oPurchase == null)
			return;
		if (!verifyDeveloperPayload(p_oPurchase))
			return;

		// The purchase is queued before verification so the order-ID callbacks can find it through
		// getPurchaseByOrderId.
		m_vecUncomsumePurchase.add(p_oPurchase);
		verifyOrder(p_oPurchase);
	}

	// 商品购买失败
	public void onPurchaseFailed(IabResult result, Purchase p_oPurchase) {
		return;
	}

	public boolean verifyDeveloperPayload(Purchase p_oPurchase) {
		return true;
	}

	// 向服务器发送验证请求
	public void verifyOrder(final Purchase p_oPurchase) {
		LogUtil.d(TAG, "verifyOrder " + p_oPurchase.getOriginalJson() +" sign = " + p_oPurchase.getSignature());
		// switch to the GL thread
		m_oActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "java call nativeVerifyOrder");
				GPlayPayHelper.nativeVerifyOrder(p_oPurchase.getOriginalJson(), p_oPurchase.getSignature());
			}
		});
	}

	// 服务器处理异常
	public void doExceptionHandingOnVerifyOrder(String p_strOrderId) {
		LogUtil.d(TAG, "----- doExceptionHandingOnVerifyOrder -----");
		// Only shows a toast. The purchase stays queued and unconsumed, so a later inventory query
		// submits it again.
		m_oActivity.showToastMsg(m_oActivity.getResources().getString(R.string.google_play_exception));
	}

	// 购买订单合法
	public void onOrderValid(final String p_strOrderId) {
		LogUtil.d(TAG, "----- onOrderValid -----");
		// Delivery comes before consume, so an order whose consume fails is still recorded as
		// delivered and is retried by sendComsumeMsgForDeliveryOrder.
		deliveryOrder(p_strOrderId);
		m_oActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    sendConsumePurchase(p_strOrderId);
                } catch (Throwable t) {
                    LogUtil.e(TAG, "There is a problem when comsume purchase" + p_strOrderId, t);
                }
            }
        });
	}

	public void onOrderRepeat(final String p_strOrderId) {
		LogUtil.d(TAG, "----- onOrderRepeat -----");
		// Handled like a valid order; the delivered-set check inside deliveryOrder stops a repeat
		// from granting gems twice on this device.
		deliveryOrder(p_strOrderId);
		m_oActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					sendConsumePurchase(p_strOrderId);
				} catch (Throwable t) {
					LogUtil.e(TAG, "There is a problem when comsume purchase" + p_strOrderId, t);
				}
			}
		});
	}

	// 订单非法
	public void onOrderInValid(final String p_strOrderId) {
		LogUtil.d(TAG, "----- onOrderInValid -----");
		// Invalid orders are consumed without delivery, which removes them from owned purchases so
		// later queries stop returning them.
		m_oActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					sendConsumePurchase(p_strOrderId);
				} catch (Throwable t) {
					LogUtil.e(TAG, "There is a problem when comsume purchase" + p_strOrderId, t);
				}
			}
		});
	}

	public void deliveryOrder(String p_strOrderId) {
		LogUtil.d(TAG, "----- deliveryOrder -----");
		// An order ID with no queued purchase is skipped, so it is neither delivered nor recorded.
		final Purchase purchase = getPurchaseByOrderId(p_strOrderId);
		if (purchase == null) {
			LogUtil.w(TAG, "There is a problem on delivery " + p_strOrderId);
			return;
		}

		if (m_setDeliveredOrderID.contains(p_strOrderId)) {
			LogUtil.i(TAG, "The order has delivery!");
			return;
		}

		// Built by string concatenation: pid and pld are quoted, and order holds the raw purchase
		// JSON as an object, e.g. {"pid":"...gems.10", "pld":"abc","order":{...}}.
		final String params = "{\"pid\":\""+purchase.getSku()+"\", \"pld\":\""+purchase.getDeveloperPayload()+"\",\"order\":"+purchase.getOriginalJson()+"}";
		m_oActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "-----callLua processPurchaseFinished Begin -----param = " + params);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("processPurchaseFinished", params);
				LogUtil.d(TAG, "-----callLua processPurchaseFinished end -----");
			}
		});

		// The order is recorded as delivered right after the Lua call is posted, before that call
		// has run on the GL thread.
		updateDeliveryRecordList(p_strOrderId);

		// 显示提示用户
		final String strProduce = purchase.getSku();
		m_oActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A SKU ending in gems.27 splits on dots, and the last part, 27, fills the gems
				// tip; a SKU without a dot shows no tip.
				String[] info = strProduce.split("\\.");
				if(info.length >= 2){
					AppActivity.showMessage(String.format(m_oActivity.getResources().getString(R.string.tips_get_gems), info[info.length-1]));
				}
			}
		});
	}

    public void sendConsumePurchase(final String p_strOrderId) {
        // Every caller here runs this on the UI thread, and it needs the purchase still queued and
        // mHelper set.
        final Purchase p = getPurchaseByOrderId(p_strOrderId);
        if (p == null) {
            LogUtil.w(TAG, "The purchase is null which order is " + p_strOrderId);
            return;
        }
        // Both outcomes end by trying to consume the next delivered order that has not been
        // consumed.
        mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                LogUtil.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                if (result.isFailure()) {
                    // Handle error
                    s_Instance.onConsumFailed(p);
                } else {
                    s_Instance.onConsumSuccess(p);
                }
            }
        });
    }

    public void onConsumFailed(Purchase purchase){
        LogUtil.w(TAG, "There is a problem when comsum purchase" + purchase);
        // A failed consume leaves the order queued and still outside the consumed set, so the
        // follow-up can select the same order again.
        sendComsumeMsgForDeliveryOrder();
    }

    public void onConsumSuccess(Purchase purchase){
        LogUtil.i(TAG, "It is successful on comsume purchase" + purchase.getOrderId());
        // The order is recorded as consumed before it leaves the queue; only the first queued
        // entry with this order ID is removed.
        updateConsumeRecordList(purchase.getOrderId());
        for (int i = 0; i < m_vecUncomsumePurchase.size(); i++) {
            Purchase item = m_vecUncomsumePurchase.get(i);
            if (item != null && item.getOrderId().equals(purchase.getOrderId())) {
                m_vecUncomsumePurchase.remove(i);
                break;
            }
        }
        sendComsumeMsgForDeliveryOrder();
    }

	public void sendComsumeMsgForDeliveryOrder(){
	    LogUtil.d(TAG, "sendComsumeMsgForDeliveryOrder");
		// Posts a consume for only the first delivered order that is not yet consumed, then
		// returns. The next consume callback continues the chain, and the hash set's iteration
		// order decides which order goes first.
		for(final String strItem : m_setDeliveredOrderID){
			LogUtil.d(TAG, strItem);
			if(!m_setConsumeOrderID.contains(strItem)){
				LogUtil.d(TAG, "consume" + strItem);
				m_oActivity.runOnUiThread(new Runnable(){
    				@Override
    				public void run() {
    					try {
    						sendConsumePurchase(strItem);
    					} catch (Throwable t) {
    						LogUtil.e(TAG, "There is a problem when comsume purchase" + strItem, t);
    					}
    				}
    			});
				return;
			}
		}
	}

	/**** 对于购买记录的数据与存储 ****/
	private void updateDeliveryRecordList(String p_strOrderId) {
		// Null or empty IDs are not added, but the whole set is still written out.
		if(p_strOrderId != null && !p_strOrderId.isEmpty() && !m_setDeliveredOrderID.contains(p_strOrderId))
		{
			m_setDeliveredOrderID.add(p_strOrderId);
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// From Honeycomb on, the whole set goes under one key. Before that, the count is written
		// and then each ID under an indexed key, in set iteration order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			editor.putStringSet(KEY_DELIVERED_ORDER_SET, m_setDeliveredOrderID);
		} else {
			editor.putInt(KEY_DELIVERED_ORDER_COUNT, m_setDeliveredOrderID.size());
			int i = 0;
			for(String strOrder: m_setDeliveredOrderID){
				editor.putString(String.format(KEY_DELIVERED_ORDER_ID_FORMAT, i), strOrder);
				i++;
			}
		}
		// commit writes synchronously, so the record is on disk before this method returns.
		editor.commit();
	}

	private void updateConsumeRecordList(String p_strOrderId) {
		if(p_strOrderId != null && !p_strOrderId.isEmpty() && !m_setConsumeOrderID.contains(p_strOrderId))
		{
			m_setConsumeOrderID.add(p_strOrderId);
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			editor.putStringSet(KEY_COMSUME_ORDER_SET, m_setConsumeOrderID);
		} else {
			editor.putInt(KEY_COMSUME_ORDER_COUNT, m_setConsumeOrderID.size());
			int i = 0;
			for(String strOrder: m_setConsumeOrderID){
				editor.putString(String.format(KEY_DELIVERED_ORDER_ID_FORMAT, i), strOrder);
				i++;
			}
		}
		editor.commit();
	}

	public Purchase getPurchaseByOrderId(String p_strOrderId) {
		// A linear search by order ID over the queue. It returns null when nothing matches, and
		// callers take that as nothing to do.
		for (Purchase item : m_vecUncomsumePurchase) {
			if (item == null)
				continue;
			if (item.getOrderId().equals(p_strOrderId)) {
				return item;
			}
		}
		return null;
	}

	public void showAddDiamondMsg(final String p_strGemCount) {
		// Formats the gems tip with a count the caller supplies, rather than one taken from a SKU.
		m_oActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        AppActivity.showMessage(String.format(m_oActivity.getResources().getString(R.string.tips_get_gems), p_strGemCount));
		    }
		});
	}
}
