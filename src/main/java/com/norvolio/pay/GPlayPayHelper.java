package com.norvolio.pay;

import com.norvolio.util.LogUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.SkuDetails;
import org.json.JSONObject;

import java.util.List;

public class GPlayPayHelper {

	static final String TAG = GPlayPayHelper.class.getName();
	private static GPlayPayHelper s_Instance = null;

	public static GPlayPayHelper getInstance() {
		if (s_Instance == null)
			s_Instance = new GPlayPayHelper();
		return s_Instance;
	}

	/**
	 * Hands the store's products to Lua's global updateGameStoreData on the GL thread, as one JSON
	 * array of {"pid", "price"} objects.
	 */
	public void updateGameStoreData(AppActivity p_oActivity, List<SkuDetails> p_lstSkuDetails) {
		StringBuilder json = new StringBuilder("[");
		for (SkuDetails details : p_lstSkuDetails) {
			if (json.length() > 1)
				json.append(",");
			json.append("{\"pid\":").append(JSONObject.quote(details.getSku()))
					.append(",\"price\":").append(JSONObject.quote(details.getPrice())).append("}");
		}
		final String params = json.append("]").toString();
		p_oActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "callLua updateGameStoreData param = " + params);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("updateGameStoreData", params);
			}
		});
	}

	/**
	 * Implemented by the game's native side, which verifies the order and answers through
	 * GPlayPayDelegate's onOrderValid, onOrderRepeat, onOrderInValid or
	 * doExceptionHandingOnVerifyOrder.
	 */
	public static native void nativeVerifyOrder(String originalJson, String signature);
}
