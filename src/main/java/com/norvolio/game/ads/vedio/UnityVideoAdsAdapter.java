/*
 * Wraps the Unity Ads video SDK in the game's video-ad adapter interface. On create, it starts the
 * SDK with a shared event listener and the debug and test flags. On resume, it points the SDK at
 * the current activity and listener again. Play shows an ad with a fixed options map, and
 * availability is read straight from the SDK.
 */
package com.norvolio.game.ads.vedio;

import android.app.Activity;

import com.norvolio.game.ads.UnityVideoAdsEventListerner;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityVideoAdsAdapter implements BaseVideoAdsAdapter{
	private static String TAG = UnityVideoAdsAdapter.class.getName();
	private static boolean VIDEO_DEBUG_ENABLE = true;
	private static boolean VIDEO_TEST_EABLE = false;
	/**
	 * One listener instance serves init and every resume, so SDK callbacks keep reaching the same
	 * object after the activity is recreated.
	 */
	private UnityVideoAdsEventListerner m_iVedioAdsEventListerner = new UnityVideoAdsEventListerner();
	

	
	public void onActivityCreate(Activity activity){
		UnityAds.init(activity, "YOUR_UNITY_GAME_ID",m_iVedioAdsEventListerner);
		UnityAds.setDebugMode(VIDEO_DEBUG_ENABLE);
		UnityAds.setTestMode(VIDEO_TEST_EABLE);
	}
	
	public void onActivityResume(Activity activity){
		 UnityAds.changeActivity(activity );
		 UnityAds.setListener(m_iVedioAdsEventListerner);
	};
	
	public void onActivityPause(Activity activity){
		
	};
	
	public void onActivityDestroy(Activity activity){
		
	};
	
	public void playVideoAds(){
		// The options skip the offer screen and the opening animation, leave video sound on, and
		// keep the app's orientation instead of the device's.
		Map<String, Object> optionsMap = new HashMap<String, Object>();
        optionsMap.put("noOfferScreen", true);
        optionsMap.put("openAnimated", false);
        optionsMap.put("sid", "YOUR_UNITY_GAME_ID");
        optionsMap.put("muteVideoSounds", false);
        optionsMap.put("useDeviceOrientationForVideo", false);
		UnityAds.show(optionsMap);
	};
	
	public boolean isVideoAdsAvailable(){
		return UnityAds.canShow();
	}
	
	public static String getVedioType(){
		return "Unity";
	}
}
