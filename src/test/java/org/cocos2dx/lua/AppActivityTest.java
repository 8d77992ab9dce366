/*
 * Robolectric check that a single AppActivity start sets up what it owns: the static instance, the
 * Unity and Vungle adapters by type, the banner attached under the window, and working Facebook
 * and pay bridges. It clears the Lua bridge's calls, triggers a logged-out share and a store
 * query, and idles the looper, so the two Lua calls appear in that order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvolio.facebook.AEFacebookAndroidSDK;
import com.norvolio.game.ads.GoogleAdsHelper;
import com.norvolio.game.ads.vedio.UnityVideoAdsAdapter;
import com.norvolio.game.ads.vedio.VungleVideoAdsAdapter;
import com.norvolio.pay.GPlayPayDelegate;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startSetsUpAdaptersAdsFacebookAndPay() {
		Cocos2dxLuaJavaBridge.calls.clear();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertSame(activity, AppActivity.getInstance());
		assertTrue(activity.getVideoAdspAdapter("Unity") instanceof UnityVideoAdsAdapter);
		assertTrue(activity.getVideoAdspAdapter("Vungle") instanceof VungleVideoAdsAdapter);
		// The banner's root is the window's decor view, which shows it was added under the content
		// view.
		assertSame(activity.getWindow().getDecorView(), GoogleAdsHelper.getInstance().getBannerAd().getRootView());

		AEFacebookAndroidSDK.logoutFacebook();
		AEFacebookAndroidSDK.facebookShare("1", "title", "description", 3);
		GPlayPayDelegate.getInstance().startQueryInventory();
		shadowOf(Looper.getMainLooper()).idle();
		// The logged-out share of function 3 reports "3 error" first, and the store query's JSON
		// array follows it.
		assertEquals("3 error", Cocos2dxLuaJavaBridge.calls.get(0));
		assertTrue(Cocos2dxLuaJavaBridge.calls.get(1).startsWith("updateGameStoreData ["));
	}
}
