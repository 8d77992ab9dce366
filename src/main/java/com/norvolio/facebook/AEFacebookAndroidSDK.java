/*
 * Connects a Cocos2d-x Lua game to the Facebook Android SDK for login, token and id queries, link
 * sharing and game requests. initFacebook must run first: it stores the activity and creates the
 * shared CallbackManager and GameRequestDialog that the other methods use. Facebook activity
 * results reach the login and request callbacks only when the host activity forwards them through
 * onActivityResult. Lua is never called back with the login outcome; it polls getStrPropValue for
 * the finished flag and then reads the token. Share and invite outcomes are pushed back to Lua on
 * the GL thread through retained function handles, each called once and then released.
 */
package com.norvolio.facebook;

import android.content.Intent;
import android.net.Uri;

import com.norvolio.util.DialogUtil;
import com.norvolio.util.LogUtil;
import com.selvano.games.bubblepirates.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class AEFacebookAndroidSDK {
    /**
     * Created on the first getInstance call. checkLoginFacebook and getStrPropValue read it
     * directly, so getInstance must already have run.
     */
    private static AEFacebookAndroidSDK sInstance = null;

    /**
     * Volatile so that a write from a login callback is seen by a reader on another thread. login
     * resets it to false, and it becomes true on success, cancel, error or a synchronous
     * FacebookException.
     */
    private volatile boolean IsFacebookAuthenticationFinished = false;
	private boolean IsFacebookFirstAuthenticationFinished = false;
	private boolean IsManuallyLogin = false;
	/**
	 * The static fields below stay null until initFacebook sets them, so every other entry point
	 * depends on that call.
	 */
	private static AppActivity appActivity;
	private static AccessToken accessToken;
	private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    private static GameRequestDialog requestDialog;
    /**
     * Lua function handles. A non-zero value was retained when stored and must be released exactly
     * once, by whichever result callback runs first or, for a share, by the next share.
     */
    private static int shareResultLuaFunctionId = 0;
    private static int inviteResultLuaFunctionId = 0;
    /**
     * getStrPropValue reports these two flags to Lua as "True" or "False".
     */
    private boolean UploadCallBacked = false;
    private boolean UploadSuccessful = false;

    public static AEFacebookAndroidSDK getInstance()
    {   
        if (sInstance == null)
        {
            sInstance = new AEFacebookAndroidSDK();
        }
        return sInstance;
    }

    /**
     * sdkInitialize runs before the LoginManager and dialog are created, because those use the
     * initialized SDK.
     */
    public void initFacebook(AppActivity activity)
    {
        appActivity = activity;

        FacebookSdk.sdkInitialize(appActivity.getApplicationContext());
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(appActivity);
        // The dialog's results come back through callbackManager, so this callback runs only after
        // onActivityResult forwards the activity result.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(final GameRequestDialog.Result result) {
                String id = result.getRequestId();
                print("request dialog return success. request_id = " + id.toString()+",ids = "+result.getRequestRecipients());
                // The Lua bridge is called on the GL thread. The id check and the reset to 0 make
                // any later result a no-op once the handle has been used and released.
                appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteResultLuaFunctionId > 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(inviteResultLuaFunctionId, "success");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(inviteResultLuaFunctionId);
                                inviteResultLuaFunctionId = 0;
                            }
                        }
                    });
            }

            @Override
            public void onCancel() {
                print("request dialog return cancel.");
                appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteResultLuaFunctionId > 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(inviteResultLuaFunctionId, "cancel");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(inviteResultLuaFunctionId);
                                inviteResultLuaFunctionId = 0;
                            }
                        }
                    });
            }

            @Override
            public void onError(final FacebookException error) {
                print("request dialog return failed. error = " + error.getMessage() );
                appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (inviteResultLuaFunctionId > 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(inviteResultLuaFunctionId, "error");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(inviteResultLuaFunctionId);
                                inviteResultLuaFunctionId = 0;
                            }
                        }
                    });
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult. Without it, neither the login
     * callbacks nor the game request callbacks ever run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        print("onActivityResult ");
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lua entry point. The work is posted to the UI thread because logging in starts a Facebook
     * activity from appActivity.
     */
    public static void loginFacebook()
    {
        appActivity.runOnUiThread(new Runnable() { 
            public void run() { 
                AEFacebookAndroidSDK.getInstance().login();
            }
        }); 
    }

    public void login()
    {
        // While a login request is still pending, the call does nothing and the finished flag
        // keeps its current value.
        if(loginManager.getPendingLoginRequest() == null)
        {
            // Cleared before the attempt so that Lua polling sees false until this attempt reports
            // back.
            IsFacebookAuthenticationFinished = false;

            // An existing session is logged out first, so each call goes through a fresh login.
            if (checkLogin()) {
                logout();
            }

            print("-----------login");

            loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
            // SSO_WITH_FALLBACK uses the installed Facebook app when it is available and falls
            // back to a web login otherwise.
            loginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
            List<String> permissions = Arrays.asList(
                    "email",
                    "public_profile",
                    "user_friends",
                    "publish_actions");
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result)
                {
                    print("onSuccess");
                    // This stored token is the one getFacebookToken and getFacebookId read. Only a
                    // successful login sets it.
                    accessToken = result.getAccessToken();
                    IsFacebookAuthenticationFinished = true;
                    print(" userid " + accessToken.getUserId());
                    print(" Token received");
                  
                }

                @Override
                public void onCancel()
                {
                    print("onCancel");
                    IsFacebookAuthenticationFinished = true;
                    // A cancelled login shows the same error message as a failed one.
                    DialogUtil.showMessage(appActivity,
                        appActivity.getResources().getString(R.string.facebook_login_error));
                }

                @Override
                public void onError(FacebookException error)
                {
                    print("onError: " + error.toString());
                    DialogUtil.showMessage(appActivity,
                        appActivity.getResources().getString(R.string.facebook_login_error));
                    IsFacebookAuthenticationFinished = true;
                }
            });

            try 
            {
                // If this throws, no callback runs, so the attempt is marked finished here.
                loginManager.logInWithReadPermissions(appActivity, permissions);
            } 
            catch(FacebookException e) 
            {
                print("-----------FacebookException : " + e.toString());
                IsFacebookAuthenticationFinished = true;
            }
            print("-----------wait callback");

        }     
    }

    
    /**
     * Reads the SDK's current token, not the stored field. It can therefore return true while
     * accessToken is still null, for example in a new process before any login here.
     */
    public boolean checkLogin()
    {
        print("checkLogin start");

        boolean bRet = false;
        AccessToken lastAccessToken = AccessToken.getCurrentAccessToken();
        
        if(lastAccessToken != null)
        {
            print("checkLogin true, access token = " + lastAccessToken.toString());

            print("checkLogin true, token present");
            bRet = true;
        }

        return bRet;
    }

    /**
     * Returns the strings "True" and "False" rather than a boolean, because that is the form the
     * Lua side receives.
     */
    public static String checkLoginFacebook()
    {
        print("checkLoginFacebook start");
        if(sInstance == null)
        {
            print("checkLoginFacebook error");
        }
        
        boolean bRet = sInstance.checkLogin();

        if(bRet == true)
        {
            print("checkLoginFacebook true");
            return "True";
        }
        else
        {
            print("checkLoginFacebook false");
            return "False";
        }
    }

    public static void logoutFacebook()
    {
        getInstance().logout();
    }

    public void logout() 
    {
        print("logout");
        loginManager.logOut();
    }
    
    /**
     * Returns null until a login in this process has succeeded.
     */
    public static String getFacebookToken()
    {
        print("getFacebookToken start");

        if(accessToken != null)
        {
            print("getFacebookToken found");
            return accessToken.getToken();
        }
        else
        {
            print("getFacebookToken null");
        }

        return null;
    }
    
    public static String getFacebookId()
    {
        return (accessToken != null) ? accessToken.getUserId() : null;
    }


 

    public static void print(String msg) 
    {
        LogUtil.d("AEFacebookAndroidSDK", msg);
    }


    // Property lookup from Lua, matched by key suffix
    public static String getStrPropValue(String key) 
    {
        // Keys are matched by case-sensitive suffix. For example, "sdk.FacebookToken" returns the
        // token, while the id key must end with "FaceBookId" exactly; "FacebookId" falls through
        // to the empty string.
        print("getStrPropValue " + key);

        if(key.endsWith("IsFacebookAuthenticationFinished"))
        {

            // Lua polls this after loginFacebook and reads the token once it returns "True".
            if(sInstance.IsFacebookAuthenticationFinished)
            {
                LogUtil.d("AEFacebookAndroidSDK", "IsFacebookAuthenticationFinished true");
                return "True";
            }
            else
            {
                LogUtil.d("AEFacebookAndroidSDK", "IsFacebookAuthenticationFinished false");
                return "False";
            }
        }
        else
        {
	        if (key.endsWith("FacebookToken")) 
	            {
	                return getFacebookToken();
	            }
	        else if(key.endsWith("FaceBookId"))
	        {
	        	return getFacebookId();
	        }
	        else if(key.endsWith("UploadCallBacked"))
	        {
	        	return sInstance.UploadCallBacked ? "True" : "False";
	        }
	        else if(key.endsWith("UploadSuccessful"))
	        {
	        	return sInstance.UploadSuccessful ? "True" : "False";
	        }
	        else
	        {
	            // An unknown key gives the empty string. A known token or id key whose value is
	            // absent gives null instead.
	            return "";
	        }
        }   
    }

    /**
     * The level goes into the image file name, so level "3" gives "level_3.jpg". The result is
     * delivered to luaFunctionId as "success", "cancel" or "error".
     */
    public static void facebookShare(String level, final String title, final String description, int luaFunctionId) {
        print("facebookShare level = " + level + ", callback function = " + luaFunctionId);
        print("facebookShare title = " + title);
        print("facebookShare title = " + description);

        // The handle is retained before the work is posted, so the Lua function stays alive until
        // a share result releases it. A handle still pending from an earlier share is released.
        if (shareResultLuaFunctionId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(shareResultLuaFunctionId);
        }
        // Stored and retained on the calling thread before posting, so a result callback can never
        // find the field unset.
        shareResultLuaFunctionId = luaFunctionId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);

        // The share content is built and sent on the UI thread. Only its result is moved back to
        // the GL thread.
        appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    print("share to facebook");
                    ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://page.example/game"))
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setImageUrl(Uri.parse("https://cdn.example/share/level_" + level + ".jpg"))
                        .build();

                    // ShareApi posts with the current access token and shows no dialog, so the
                    // outcome depends on the logged-in session.
                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {

                            @Override
                            public void onSuccess(Sharer.Result result) {
                                print("share success");
                                // As with invites, the callback runs on the GL thread and the
                                // handle is cleared after one call. A late second result therefore
                                // finds 0 and does nothing.
                                appActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (shareResultLuaFunctionId > 0) {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareResultLuaFunctionId, "success");
                                                Cocos2dxLuaJavaBridge.releaseLuaFunction(shareResultLuaFunctionId);
                                                shareResultLuaFunctionId = 0;
                                            }
                                        }
                                    });
                            }

                            @Override
                            public void onCancel() {
                                print("share cancel");
                                appActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (shareResultLuaFunctionId > 0) {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareResultLuaFunctionId, "cancel");
                                                Cocos2dxLuaJavaBridge.releaseLuaFunction(shareResultLuaFunctionId);
                                                shareResultLuaFunctionId = 0;
                                            }
                                        }
                                    });
                            }

                            @Override
                            public void onError(final FacebookException error) {
                                print("share error.error msg:" + error.toString());
                                appActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (shareResultLuaFunctionId > 0) {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shareResultLuaFunctionId, "error");
                                                Cocos2dxLuaJavaBridge.releaseLuaFunction(shareResultLuaFunctionId);
                                                shareResultLuaFunctionId = 0;
                                            }
                                        }
                                    });
                            }
                        });
                }
            });
    }

    /**
     * The handle is stored and retained before the dialog opens. It is released by the request
     * callback registered in initFacebook when that callback delivers the result.
     */
    private static void inviteFriendsInGameNoDialog(String ids, int luaFunctionId, final String inviteMessage) {
        print("inviteFriendsInGameNoDialog == "+ids+", inviteMessage = " + inviteMessage);
        inviteResultLuaFunctionId = luaFunctionId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunctionId);

        appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ids is passed to setTo as one string, and the title comes from the app's
                    // string resources.
                    GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(inviteMessage)
                        .setTo(ids)
                        .setTitle(appActivity.getResources().getString(R.string.facebook_invite_friends))
                        .build();
                    // show returns right away. The outcome arrives later through onActivityResult
                    // and the callback registered in initFacebook.
                    requestDialog.show(content);
                }
            });
    }
}
