/*
 * Static entry points that choose a video ad adapter from AppActivity by a type string and fall
 * back to GoogleAdsHelper's video interstitial when no adapter has an ad ready. Playback and
 * adapter setup are posted to the UI thread, and completion is reported to Lua on the GL thread
 * through the global function onVideoAdsFinished.
 */
package com.norvolio.game.ads;

import com.norvolio.game.ads.vedio.BaseVideoAdsAdapter;
import com.norvolio.game.ads.vedio.UnityVideoAdsAdapter;
import com.norvolio.game.ads.vedio.VungleVideoAdsAdapter;
import com.norvolio.util.LogUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class VideoAdsHelper {

    private static String  TAG                = VideoAdsHelper.class.getName();
    
    public static void playVideoAds(final String strVedioType) {
        LogUtil.i(TAG,"Game Start Play Video Ads! " + strVedioType);
        
        AppActivity.getInstance().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The adapter is looked up and checked on the UI thread when the runnable runs,
                // not when playVideoAds is called.
                BaseVideoAdsAdapter videoAdsAdapter = AppActivity.getInstance().getVideoAdspAdapter(strVedioType);
                if (videoAdsAdapter != null && videoAdsAdapter.isVideoAdsAvailable()) {
                    videoAdsAdapter.playVideoAds();
                } else {
                    LogUtil.d(TAG,"The Video Ads is not available! We show the google Ads");
                    // showVidioAd only shows if that ad is loaded; otherwise it starts a load and
                    // the player sees nothing now.
                    GoogleAdsHelper.getInstance().showVidioAd();
                }
            }
        });
    }
    
    public static void onVideoAdsFinished() {
      AppActivity.getInstance().runOnUiThread(new Runnable(){
          @Override
          public void run() {
              // The Lua call is posted on to the GL thread, with an empty string as its argument.
              AppActivity.getInstance().runOnGLThread(new Runnable() {
                  @Override
                  public void run() {
                      Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onVideoAdsFinished","");
                  }  
              });
          }   
      });
    }
    
    public static void initVideoAds() {
        AppActivity.getInstance().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Both known adapters get onActivityCreate; either one that is missing is skipped.
                // GoogleAdsHelper also calls this after each video interstitial closes.
                BaseVideoAdsAdapter videoAdsAdapter = AppActivity.getInstance().getVideoAdspAdapter(UnityVideoAdsAdapter.getVedioType());
                if (videoAdsAdapter!=null) {
                    videoAdsAdapter.onActivityCreate(AppActivity.getInstance());
                }
                
                videoAdsAdapter = AppActivity.getInstance().getVideoAdspAdapter(VungleVideoAdsAdapter.getVedioType());
                if (videoAdsAdapter!=null) {
                    videoAdsAdapter.onActivityCreate(AppActivity.getInstance());
                }
            }
        });
    }
    
    public static boolean isVideoAdsLoaded(String strVedioType) {
        // Runs on the caller's thread, unlike playVideoAds.
        BaseVideoAdsAdapter videoAdsAdapter = AppActivity.getInstance().getVideoAdspAdapter(strVedioType);
        return (videoAdsAdapter!=null && videoAdsAdapter.isVideoAdsAvailable());
    }
    
    public static boolean isExistVideoAds() {
        BaseVideoAdsAdapter videoAdsAdapter = null; 
        
        // Checks, in order, the two adapters and then GoogleAdsHelper's video flag, returning true
        // at the first ready one; for example, both adapters missing but the flag set gives true.
        videoAdsAdapter = AppActivity.getInstance().getVideoAdspAdapter(UnityVideoAdsAdapter.getVedioType());
        if (videoAdsAdapter!=null && videoAdsAdapter.isVideoAdsAvailable()) {
            return true;
        }
        
        videoAdsAdapter = AppActivity.getInstance().getVideoAdspAdapter(VungleVideoAdsAdapter.getVedioType());
        if (videoAdsAdapter!=null && videoAdsAdapter.isVideoAdsAvailable()) {
            return true;
        }
        
        if( GoogleAdsHelper.getInstance().isVideoAdsLoaded() ) {
            return true;
        }
        
        return false;
    }
}
