// Stand-in for the Facebook SDK, a sign-in service that is not here: posts as the logged-in user, without a dialog.
package com.facebook.share;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

	private static int sPostCount = 0;

	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			callback.onError(new FacebookException("Sharing needs a logged-in user"));
			return;
		}
		Log.d("ShareApi", "share " + content.getContentUrl());
		callback.onSuccess(new Sharer.Result(accessToken.getUserId() + "_" + (++sPostCount)));
	}
}
