/*
 * Robolectric tests of how VideoAdsHelper picks a video network by type name. Each test clears the
 * Lua bridge's calls and starts AppActivity, so the Unity and Vungle adapters are registered.
 * Results arrive through the looper, which the tests idle. A known type plays through its own
 * network and tells Lua, while an unknown type falls back to GoogleAdsHelper's video.
 */
package com.norvolio.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsHelperTest {

	@Before
	public void launch() {
		Cocos2dxLuaJavaBridge.calls.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachNetworkPlaysAndTellsLua() {
		VideoAdsHelper.playVideoAds("Unity");
		idle();
		VideoAdsHelper.playVideoAds("Vungle");
		idle();
		// Counts each network's own play log line, showing that each adapter played exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("UnityAds").stream().filter(item -> item.msg.startsWith("show ")).count());
		assertEquals(1, ShadowLog.getLogsForTag("VunglePub").stream().filter(item -> item.msg.equals("playAd")).count());
		// Both finishes reach Lua, one for each network, in the order they were played.
		assertEquals(Arrays.asList("onVideoAdsFinished ", "onVideoAdsFinished "), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void unknownTypeFallsBackToTheGoogleVideo() {
		// No adapter is registered for this type, so it reports not loaded.
		assertFalse(VideoAdsHelper.isVideoAdsLoaded("Chartboost"));
		VideoAdsHelper.playVideoAds("Chartboost");
		idle();
		// On first use the fallback only loads a Google video. Nothing plays, so Lua is not
		// called.
		assertTrue(GoogleAdsHelper.getInstance().isVideoAdsLoaded());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void readyNetworksAreReported() {
		assertTrue(VideoAdsHelper.isVideoAdsLoaded("Unity"));
		assertTrue(VideoAdsHelper.isVideoAdsLoaded("Vungle"));
		assertTrue(VideoAdsHelper.isExistVideoAds());
	}
}
