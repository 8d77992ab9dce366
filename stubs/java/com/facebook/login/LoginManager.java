// Stand-in for the Facebook SDK, a sign-in service that is not here: login starts a login screen for a result. Its answer, handed to
// CallbackManager.onActivityResult, carries the token and user id in this class's extras.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	private static final int REQUEST_CODE = 0x0FB1;

	private static LoginManager sInstance;

	private DefaultAudience mDefaultAudience = DefaultAudience.FRIENDS;
	private LoginBehavior mLoginBehavior = LoginBehavior.SSO_WITH_FALLBACK;
	private Intent mPendingLoginRequest;

	public static LoginManager getInstance() {
		if (sInstance == null)
			sInstance = new LoginManager();
		return sInstance;
	}

	public Intent getPendingLoginRequest() {
		return mPendingLoginRequest;
	}

	public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
		mDefaultAudience = defaultAudience;
		return this;
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		mLoginBehavior = loginBehavior;
		return this;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				mPendingLoginRequest = null;
				String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode == Activity.RESULT_OK && token != null) {
					AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
					AccessToken.setCurrentAccessToken(accessToken);
					callback.onSuccess(new LoginResult(accessToken));
				} else {
					callback.onError(new FacebookException("Login failed, result code " + resultCode));
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// A missing initialisation throws a plain FacebookException here, where the real SDK
		// throws its subclass for an uninitialised SDK.
		if (!FacebookSdk.isInitialized())
			throw new FacebookException("The SDK has not been initialized");
		mPendingLoginRequest = new Intent(ACTION_LOGIN)
				.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions))
				.putExtra("default_audience", mDefaultAudience.name())
				.putExtra("login_behavior", mLoginBehavior.name());
		activity.startActivityForResult(mPendingLoginRequest, REQUEST_CODE);
	}

	/**
	 * This clears only the access token, while the real SDK's logOut also clears the current
	 * profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
