/*
 * Robolectric tests of GoogleAdsHelper's banner, interstitial and video flows, and of
 * GoogleAdsCommonListener. A shadow replaces the helper's native interstitial with a counter, so
 * the game-ad fallback can be seen. Each test clears the Lua bridge's calls and the counter,
 * resets the helper singleton, and starts AppActivity, whose onCreate builds a helper under this
 * class's shadow. Ad loads complete on the main looper, so tests idle it before checking load
 * state.
 */
package com.norvolio.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleAdsHelperTest.ShadowGoogleAdsHelper.class)
public class GoogleAdsHelperTest {

	/** Counts the calls of the game's native interstitial. */
	@Implements(GoogleAdsHelper.class)
	public static class ShadowGoogleAdsHelper {
		/**
		 * Static so the count survives across helper instances; launch resets it.
		 */
		static int aeInterstitialShown = 0;

		/**
		 * Replaces the method the helper falls back on while no Google interstitial is loaded.
		 */
		@Implementation
		protected void showAEInerstitialAd() {
			aeInterstitialShown++;
		}
	}

	private GoogleAdsHelper helper;

	@Before
	public void launch() {
		Cocos2dxLuaJavaBridge.calls.clear();
		ShadowGoogleAdsHelper.aeInterstitialShown = 0;
		// A helper made under another test class has no shadow; the start makes a new one.
		ReflectionHelpers.setStaticField(GoogleAdsHelper.class, "sInstance", null);
		Robolectric.buildActivity(AppActivity.class).setup();
		helper = GoogleAdsHelper.getInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int logged(String tag, String msg) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			count += item.msg.equals(msg) ? 1 : 0;
		return count;
	}

	@Test
	public void bannerIsLoadedAndShownThenHidden() {
		// Showing the banner is posted; after idling, the banner is both loaded and visible.
		GoogleAdsHelper.showBannerAdQuickly();
		idle();
		AdView banner = helper.getBannerAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(((GoogleAdsCommonListener) banner.getAdListener()).isLoaded());

		// Hiding takes effect without idling and sets GONE, not INVISIBLE.
		GoogleAdsHelper.hideBannerAdQuickly();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialLoadsAndFallsBackToTheGameAdUntilLoaded() {
		// Nothing is loaded on the first request, so the fallback is posted, and the counter stays
		// at 0 until the looper runs it.
		GoogleAdsHelper.showInerstitialAdQuickly();
		assertEquals(0, ShadowGoogleAdsHelper.aeInterstitialShown);
		idle();
		assertEquals(1, ShadowGoogleAdsHelper.aeInterstitialShown);
		assertTrue(helper.getInterstitialAd().isLoaded());

		// The second request finds the ad loaded, so the Google ad is shown and closed once. That
		// leaves it unloaded, with the fallback count still at 1.
		GoogleAdsHelper.showInerstitialAdQuickly();
		idle();
		assertEquals(1, logged("Interstitial", "onAdClosed"));
		assertFalse(helper.getInterstitialAd().isLoaded());
		assertEquals(1, ShadowGoogleAdsHelper.aeInterstitialShown);
	}

	@Test
	public void closedVideoTellsLuaSetsUpAdaptersAndLoadsTheNext() {
		// The first call only loads the video, and Lua hears nothing yet.
		GoogleAdsHelper.showVidioAdQuickly();
		idle();
		assertTrue(helper.isVideoAdsLoaded());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());

		// The second call plays the loaded video, so it stops being loaded at once. After idling,
		// Lua is told, one more Unity and one more Vungle init is logged beyond those from the
		// start, and the next video has loaded.
		GoogleAdsHelper.showVidioAdQuickly();
		assertFalse(helper.isVideoAdsLoaded());
		idle();
		// A recorded call has the form "<function> <argument>"; here the argument is empty.
		assertEquals(Arrays.asList("onVideoAdsFinished "), Cocos2dxLuaJavaBridge.calls);
		assertEquals(2, logged("UnityAds", "init YOUR_UNITY_GAME_ID"));
		assertEquals(2, logged("VunglePub", "init YOUR_VUNGLE_APP_ID"));
		assertTrue(helper.isVideoAdsLoaded());
	}

	@Test
	public void commonListenerTracksTheLatestLoadAndNamesErrors() {
		// The name given to the listener is the log tag checked below.
		GoogleAdsCommonListener listener = new GoogleAdsCommonListener("Test");
		assertFalse(listener.isLoaded());
		listener.onAdLoaded();
		assertTrue(listener.isLoaded());
		// A failed load clears the flag set by the earlier success, so isLoaded reflects only the
		// latest outcome.
		listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		assertFalse(listener.isLoaded());
		assertEquals(1, logged("Test", "onAdFailedToLoad : onAdFailedToLoad (No fill)"));

		assertEquals("Internal error", GoogleAdsCommonListener.getErrorReason(AdRequest.ERROR_CODE_INTERNAL_ERROR));
		assertEquals("Invalid request", GoogleAdsCommonListener.getErrorReason(AdRequest.ERROR_CODE_INVALID_REQUEST));
		assertEquals("Network Error", GoogleAdsCommonListener.getErrorReason(AdRequest.ERROR_CODE_NETWORK_ERROR));
		assertEquals("No fill", GoogleAdsCommonListener.getErrorReason(AdRequest.ERROR_CODE_NO_FILL));
		// Any code other than the four known ones maps to an empty string.
		assertEquals("", GoogleAdsCommonListener.getErrorReason(42));
	}
}
