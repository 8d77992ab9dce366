/*
 * Lazily created singleton that adds a full-size overlay to a given root view and creates a
 * bottom-centred banner, a standard interstitial and a second interstitial used as a video ad.
 * init must run before any other instance method, since they use the ads it creates; getContext
 * logs an error when it has not. The static Quickly methods post work to the UI thread of the
 * Activity passed to init. When the video interstitial closes it reports to VideoAdsHelper and
 * requests the next one.
 */
package com.norvolio.game.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvolio.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;

public final class GoogleAdsHelper {

	private static final String			TAG			    = "GoogleAdsHelper";
	/**
	 * getInstance is unsynchronized, so the first call decides the single instance for the
	 * process.
	 */
	private static GoogleAdsHelper		sInstance		= null;

	private Context						mContext		= null;
	private AdView						mBannerAd		= null;
	private InterstitialAd				mInterstitialAd = null;
	
	private InterstitialAd              mVidioAd        = null;
	private boolean                     mVideoAdsLoaded = false;

    /**
     * Implemented in native code; showInterstitialAd calls it on the GL thread when no
     * interstitial is ready.
     */
    public native void showAEInerstitialAd();

	private GoogleAdsHelper() {
	}

	public static GoogleAdsHelper getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAdsHelper();
		}
		return sInstance;
	}

	public void init(Context context, ViewGroup root, String banner_ad_unit_id, String interstitial_ad_unit_id) {
		mContext = context;

		// Filling the root lets the banner's RelativeLayout rules place it against the whole
		// screen.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout adsContainer = new RelativeLayout(mContext);
		adsContainer.setLayoutParams(params);
		root.addView(adsContainer);

		mBannerAd = createBannerAd(adsContainer, banner_ad_unit_id);
		mInterstitialAd = createInterstitialAd(adsContainer, interstitial_ad_unit_id);
		
		mVidioAd = createInterstitialAd(adsContainer, "YOUR_VIDEO_AD_UNIT_ID");
		// This listener replaces the GoogleAdsCommonListener set in createInterstitialAd, so the
		// video ad's state is tracked only in mVideoAdsLoaded.
		mVidioAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                LogUtil.d(TAG, "Video Ads is Loaded!");
                mVideoAdsLoaded = true;
            }
            
            @Override
            public void onAdClosed() {
                LogUtil.d(TAG, "Video Ads is Closed!");
                mVideoAdsLoaded = false;
                
                // On close the game is told the video finished, the adapters are set up again and
                // another video ad is requested, so one can be ready next time.
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoAdsHelper.onVideoAdsFinished();
                        VideoAdsHelper.initVideoAds();
                        loadVidioAd();
                    }
                });
            }
		});
	}

	private AdView createBannerAd(RelativeLayout adsContainer, String banner_ad_unit_id) {
		AdView banner = new AdView(mContext);
		banner.setAdSize(AdSize.BANNER);
		banner.setAdUnitId(banner_ad_unit_id);
		banner.setAdListener(new GoogleAdsCommonListener("Banner"));

		// The banner's size is converted to pixels for this context, so the view matches the ad's
		// size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AdSize.BANNER.getWidthInPixels(mContext),
				AdSize.BANNER.getHeightInPixels(mContext));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adsContainer.addView(banner, params);

		return banner;
	}

	public void loadBannerAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mBannerAd.loadAd(adRequest);
		// Loading leaves the banner hidden; only showBannerAd makes it visible.
		mBannerAd.setVisibility(View.GONE);
	}

	public void showBannerAd() {
		// The cast relies on the listener set in createBannerAd.
		GoogleAdsCommonListener listener = (GoogleAdsCommonListener) mBannerAd.getAdListener();
		// Reloads only when the last load did not succeed; because loadBannerAd hides the banner,
		// VISIBLE must be set afterwards.
		if (listener != null && !listener.isLoaded()) {
			loadBannerAd();
		}
		mBannerAd.setVisibility(View.VISIBLE);
	}

	public void hideBannerAd() {
		mBannerAd.setVisibility(View.GONE);
	}

	public AdView getBannerAd() {
		return mBannerAd;
	}

	private InterstitialAd createInterstitialAd(RelativeLayout adsContainer, String interstitial_ad_unit_id) {
		InterstitialAd interstitialAd = new InterstitialAd(mContext);
		interstitialAd.setAdUnitId(interstitial_ad_unit_id);
		interstitialAd.setAdListener(new GoogleAdsCommonListener("Interstitial"));
		return interstitialAd;
	}

	public void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	public void loadVidioAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mVidioAd.loadAd(adRequest);
	}

	public void showInterstitialAd() {
		// If no interstitial is ready, a new one is requested and the native fallback is shown
		// meanwhile.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			loadInterstitialAd();
			// Not loaded yet: show the AE interstitial ad on the GL thread instead
			if (mContext != null ) {
			    // This cast requires the context given to init to be a Cocos2dxActivity.
			    final Cocos2dxActivity appActivity = (Cocos2dxActivity)mContext;
	            appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GoogleAdsHelper.getInstance().showAEInerstitialAd();
                    }
                });  
			}
		}
	}
	
	public boolean isVideoAdsLoaded() {
	    return mVideoAdsLoaded;
	}

	public void showVidioAd() {
		// Unlike showInterstitialAd there is no fallback: an unready ad only starts a load and
		// nothing is shown now.
		if (mVidioAd.isLoaded()) {
			mVidioAd.show();
		} else {
			loadVidioAd();
		}
	}

	public InterstitialAd getInterstitialAd() {
		return mInterstitialAd;
	}

	public Context getContext() {
		if (mContext == null) {
			LogUtil.e(TAG, "You should call init() method");
		}
		return mContext;
	}
	//
	// Static Methods
	//

	public static void showBannerAdQuickly() {
		// Without init the context is null and the call does nothing; the same holds for the other
		// static methods.
		Context context = getInstance().getContext();
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().showBannerAd();
				}
			});
		}
	}

	public static void hideBannerAdQuickly() {
		Context context = getInstance().getContext();
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().hideBannerAd();
				}
			});
		}
	}

	public static void showInerstitialAdQuickly() {
		Context context = getInstance().getContext();
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().showInterstitialAd();
				}
			});
		}
	}
	
	public static void showVidioAdQuickly() {
		Context context = getInstance().getContext();
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().showVidioAd();
				}
			});
		}
	}

}
