/*
 * Wraps the Vungle publisher SDK in the game's video-ad adapter interface. It passes activity
 * lifecycle events to the single SDK instance and exposes play and availability calls.
 */
package com.norvolio.game.ads.vedio;

import android.app.Activity;

import com.norvolio.game.ads.VungleVideoAdsEventListener;
import com.norvolio.util.LogUtil;
import com.vungle.publisher.VunglePub;

public class VungleVideoAdsAdapter implements BaseVideoAdsAdapter{
	private static String TAG = VungleVideoAdsAdapter.class.getName();
	final  VunglePub vunglePub = VunglePub.getInstance();
	
	public void onActivityCreate(Activity activity){
				vunglePub.init(activity, "YOUR_VUNGLE_APP_ID");
				// Listeners are set once on create and cleared on destroy, so a destroyed activity
				// stops getting ad events.
				vunglePub.setEventListeners(new VungleVideoAdsEventListener());
	}
	
	public void onActivityResume(Activity activity){
		 vunglePub.onResume();
	};
	
	public void onActivityPause(Activity activity){
		vunglePub.onPause();
	};
	
	public void onActivityDestroy(Activity activity){
		vunglePub.clearEventListeners();
	};
	
	public void playVideoAds(){
		vunglePub.playAd();
	};
	
	public boolean isVideoAdsAvailable(){
		LogUtil.d(TAG, "Vungle Ads is available = " + vunglePub.isAdPlayable());
		if (vunglePub.isAdPlayable())
			return true;
		else
			return false;
	}
	
	public static String getVedioType(){
		return "Vungle";
	}
}
