// Stand-in for the Facebook SDK, a sign-in service that is not here: a login's token and user id.
package com.facebook;

public final class AccessToken {

	private static AccessToken sCurrentAccessToken;

	private final String mToken;
	private final String mUserId;

	public AccessToken(String token, String userId) {
		mToken = token;
		mUserId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		sCurrentAccessToken = accessToken;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + mUserId + "}";
	}
}
