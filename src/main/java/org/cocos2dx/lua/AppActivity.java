/*
 * Starts the game's Cocos2d-x activity and connects the native helpers to it. onCreate stores the
 * instance in a static field and registers the Unity and Vungle video adapters by type, creating
 * each one. It then initialises Facebook, Google ads over the content view, and Google Play pay.
 * Resume, pause and destroy are passed to every registered adapter, destroy also calls the pay
 * delegate's destoryInstance, and activity results go to Facebook and then to pay. getInstance and
 * the static showMessage both read the static field, so onCreate must have run before either is
 * used.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvolio.facebook.AEFacebookAndroidSDK;
import com.norvolio.game.ads.GoogleAdsHelper;
import com.norvolio.game.ads.vedio.BaseVideoAdsAdapter;
import com.norvolio.game.ads.vedio.UnityVideoAdsAdapter;
import com.norvolio.game.ads.vedio.VungleVideoAdsAdapter;
import com.norvolio.pay.GPlayPayDelegate;
import com.norvolio.util.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: sets up Facebook, ads, pay and the video ad adapters, and hands them the
 * lifecycle and activity results.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Assigned in onCreate, and a later onCreate replaces it. No code here resets it.
	 */
	private static AppActivity sInstance = null;

	/** Video ad adapters keyed by their getVedioType(). */
	private final Map<String, BaseVideoAdsAdapter> mVideoAdsAdapters = new HashMap<String, BaseVideoAdsAdapter>();

	public static AppActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the helpers below are initialised, so anything that reads getInstance during
		// their setup gets this activity.
		sInstance = this;

		// Adapters are registered before any lifecycle callback reaches them. A second put with
		// the same type key would replace the first adapter.
		mVideoAdsAdapters.put(UnityVideoAdsAdapter.getVedioType(), new UnityVideoAdsAdapter());
		mVideoAdsAdapters.put(VungleVideoAdsAdapter.getVedioType(), new VungleVideoAdsAdapter());
		// values() follows HashMap order, so the adapters are created in no fixed order; the same
		// applies in resume, pause and destroy.
		for (BaseVideoAdsAdapter adapter : mVideoAdsAdapters.values()) {
			adapter.onActivityCreate(this);
		}

		AEFacebookAndroidSDK.getInstance().initFacebook(this);
		// The banner goes under the content view, which is why AppActivityTest finds the window's
		// decor view as the banner's root.
		GoogleAdsHelper.getInstance().init(this, (ViewGroup) findViewById(android.R.id.content),
				"YOUR_BANNER_AD_UNIT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID");
		GPlayPayDelegate.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (BaseVideoAdsAdapter adapter : mVideoAdsAdapters.values()) {
			adapter.onActivityResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (BaseVideoAdsAdapter adapter : mVideoAdsAdapters.values()) {
			adapter.onActivityPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first, then each adapter's onActivityDestroy, and then the pay
		// delegate's destoryInstance.
		super.onDestroy();
		for (BaseVideoAdsAdapter adapter : mVideoAdsAdapters.values()) {
			adapter.onActivityDestroy(this);
		}
		GPlayPayDelegate.destoryInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to both Facebook and pay, Facebook first. Neither call's outcome
		// is checked here.
		AEFacebookAndroidSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		GPlayPayDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null for a type with no registered adapter, such as "Chartboost". VideoAdsHelperTest
	 * shows that such a type falls back to the Google video.
	 */
	public BaseVideoAdsAdapter getVideoAdspAdapter(String strVedioType) {
		return mVideoAdsAdapters.get(strVedioType);
	}

	public void showToastMsg(final String msg) {
		// The toast is posted to the UI thread, so a caller on another thread can use this method;
		// msg is final so the Runnable can read it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showMessage(String msg) {
		// Uses the static instance and does not post to the UI thread, so the caller must already
		// be on it and onCreate must have run.
		DialogUtil.showMessage(sInstance, msg);
	}
}
