/*
 * Robolectric tests of GPlayPayDelegate's Google Play purchase flow against TestStore. A shadow
 * records each (originalJson, signature) pair sent for native checking, and the tests then act as
 * the native side by calling onOrderValid, onOrderRepeat or onOrderInValid directly. Each test
 * clears the bridge's calls and the recorded orders, resets TestStore, and starts AppActivity,
 * whose onCreate initialises the delegate. Delivered and consumed order ids are kept in a private
 * SharedPreferences file, which the tests read to check that an order is delivered at most once
 * and is consumed after verification.
 */
package com.norvolio.pay;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.selvano.games.bubblepirates.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.IabHelper;
import org.cocos2dx.util.IabResult;
import org.cocos2dx.util.TestStore;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPlayPayDelegateTest.ShadowGPlayPayHelper.class)
public class GPlayPayDelegateTest {

	/** Keeps what is handed to the game's native verification. */
	@Implements(GPlayPayHelper.class)
	public static class ShadowGPlayPayHelper {
		/**
		 * Static and shared by all tests, so launch clears it.
		 */
		static final List<String[]> verified = new ArrayList<String[]>();

		@Implementation
		protected static void nativeVerifyOrder(String originalJson, String signature) {
			verified.add(new String[] {originalJson, signature});
		}
	}

	/**
	 * The 55-gem product. Its count reappears in the tips_get_gems dialog after delivery.
	 */
	private static final String GEMS_55 = "com.norvolio.bubble.gems.55";
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private GPlayPayDelegate delegate;

	@Before
	public void launch() {
		Cocos2dxLuaJavaBridge.calls.clear();
		ShadowGPlayPayHelper.verified.clear();
		// Reset with false here; tests that need a purchase to reach verification call reset(true)
		// again.
		TestStore.reset(false);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// After the start, getInstance returns the delegate that AppActivity.onCreate initialised.
		delegate = GPlayPayDelegate.getInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Buys 55 gems as the native side asks; the purchase screen returns as Android delivers it. */
	private void buy(String payload) {
		delegate.startPurchaseRequest(GEMS_55, payload);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(IabHelper.ACTION_PURCHASE, request.getAction());
		// The result reaches the delegate through AppActivity.onActivityResult, and the idle then
		// runs whatever it posted.
		shadowOf(activity).receiveResult(request, RESULT_OK, new Intent());
		idle();
	}

	private String lastVerifiedOrderId() throws Exception {
		// Takes the most recently recorded order and reads orderId from its JSON.
		String[] order = ShadowGPlayPayHelper.verified.get(ShadowGPlayPayHelper.verified.size() - 1);
		return new JSONObject(order[0]).getString("orderId");
	}

	private SharedPreferences records() {
		// The private preferences file where the delegate keeps its delivered and consumed order
		// sets.
		return activity.getSharedPreferences("com.selvano.games.bubblepirates.DeliveredOrderList", Context.MODE_PRIVATE);
	}

	private List<String> luaCalls(String function) {
		List<String> values = new ArrayList<String>();
		// Collects the arguments of calls to one Lua function, using the recorded form "<function>
		// <argument>".
		for (String call : Cocos2dxLuaJavaBridge.calls) {
			if (call.startsWith(function + " "))
				values.add(call.substring(function.length() + 1));
		}
		return values;
	}

	@Test
	public void newInitRestoresDeliveredOrdersSoAnOwnedPurchaseIsNotDeliveredAgain() throws Exception {
		TestStore.reset(true);
		buy("restore");
		String orderId = lastVerifiedOrderId();
		// Marks the order as delivered, as if in an earlier run. The activity is then destroyed
		// and a new one started, so the new delegate must load this record when it initialises.
		records().edit().putStringSet("Key_Delivered_Order_Set", new HashSet<String>(Arrays.asList(orderId))).commit();
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		delegate = GPlayPayDelegate.getInstance();

		// The inventory query finds the owned purchase and sends it for checking again, which
		// makes 2 checks in total.
		delegate.startQueryInventory();
		idle();
		assertEquals(2, ShadowGPlayPayHelper.verified.size());
		// Native reports the order valid a second time, but the restored record blocks another
		// delivery. The purchase is still consumed and its id recorded.
		delegate.onOrderValid(orderId);
		idle();
		assertTrue(luaCalls("processPurchaseFinished").isEmpty());
		assertTrue(records().getStringSet("Key_Comsume_Order_Set", null).contains(orderId));
	}

	@Test
	public void queryHandsTheStoreProductsToLua() throws Exception {
		delegate.startQueryInventory();
		idle();
		// The first call's argument is the JSON array built by GPlayPayHelper.updateGameStoreData.
		JSONArray products = new JSONArray(luaCalls("updateGameStoreData").get(0));
		// Products arrive in this store order, each with a non-empty price.
		String[] gems = {"10", "27", "55", "285", "618"};
		assertEquals(gems.length, products.length());
		for (int i = 0; i < gems.length; i++) {
			assertEquals("com.norvolio.bubble.gems." + gems[i], products.getJSONObject(i).getString("pid"));
			assertFalse(products.getJSONObject(i).getString("price").isEmpty());
		}
	}

	@Test
	public void unpaidPurchaseFailsWithNothingToVerify() {
		// With the store reset to false, the purchase never reaches verification and Lua is not
		// called.
		buy("unpaid");
		assertTrue(ShadowGPlayPayHelper.verified.isEmpty());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void paidPurchaseGoesToNativeVerification() throws Exception {
		TestStore.reset(true);
		buy("level-3");
		assertEquals(1, ShadowGPlayPayHelper.verified.size());
		// originalJson carries the productId and developerPayload given to startPurchaseRequest.
		// The purchase stays held by order id until native answers.
		JSONObject order = new JSONObject(ShadowGPlayPayHelper.verified.get(0)[0]);
		assertEquals(GEMS_55, order.getString("productId"));
		assertEquals("level-3", order.getString("developerPayload"));
		assertFalse(ShadowGPlayPayHelper.verified.get(0)[1].isEmpty());
		assertNotNull(delegate.getPurchaseByOrderId(order.getString("orderId")));
	}

	@Test
	public void billingProblemsShowTheGooglePlayToast() {
		String googlePlayException = activity.getString(R.string.google_play_exception);
		// A failure in native verification shows the google_play_exception toast.
		delegate.doExceptionHandingOnVerifyOrder("GPA.1");
		assertEquals(googlePlayException, ShadowToast.getTextOfLatestToast());

		// Clearing the toast means the next assertion can pass only if a new toast is shown.
		ShadowToast.reset();
		// After billing setup fails, a purchase request shows the same toast and starts no
		// purchase screen.
		delegate.onSetupGPlayPayFailed(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "Billing unavailable"));
		delegate.startPurchaseRequest(GEMS_55, "no-billing");
		assertEquals(googlePlayException, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void validOrderIsDeliveredOnceThenConsumedAndRecorded() throws Exception {
		TestStore.reset(true);
		buy("level-5");
		String orderId = lastVerifiedOrderId();

		// The calls are valid, then repeat for the same order, then valid for an id the delegate
		// does not hold; only the first call may deliver.
		delegate.onOrderValid(orderId);
		delegate.onOrderRepeat(orderId);
		delegate.onOrderValid("GPA.unknown");
		idle();

		List<String> delivered = luaCalls("processPurchaseFinished");
		assertEquals(1, delivered.size());
		// In the Lua arguments, pid is the product, pld the payload, and order the original order
		// JSON.
		JSONObject params = new JSONObject(delivered.get(0));
		assertEquals(GEMS_55, params.getString("pid"));
		assertEquals("level-5", params.getString("pld"));
		assertEquals(orderId, params.getJSONObject("order").getString("orderId"));
		// The success dialog names 55 gems, matching the product that was bought.
		assertEquals(activity.getString(R.string.tips_get_gems, "55"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Once the purchase is consumed it is no longer held by its order id.
		assertNull(delegate.getPurchaseByOrderId(orderId));
		assertTrue(records().getStringSet("Key_Delivered_Order_Set", null).contains(orderId));
		assertTrue(records().getStringSet("Key_Comsume_Order_Set", null).contains(orderId));
	}

	@Test
	public void invalidOrderIsConsumedWithoutDelivery() throws Exception {
		TestStore.reset(true);
		buy("cheat");
		String orderId = lastVerifiedOrderId();

		// An invalid order is consumed without delivery: Lua is not called, only the consumed set
		// is written, and the delivered set is never created.
		delegate.onOrderInValid(orderId);
		idle();
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		assertNull(delegate.getPurchaseByOrderId(orderId));
		assertEquals(Collections.singleton(orderId), records().getStringSet("Key_Comsume_Order_Set", null));
		assertNull(records().getStringSet("Key_Delivered_Order_Set", null));
	}

	@Test
	public void addDiamondMessageNamesTheGems() {
		// The gem count is passed as text and formatted into tips_get_gems.
		delegate.showAddDiamondMsg("27");
		assertEquals(activity.getString(R.string.tips_get_gems, "27"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
