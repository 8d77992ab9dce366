// Stand-in for the Facebook SDK, a sign-in service that is not here: show starts a request screen for a result. Its answer, handed to
// CallbackManager.onActivityResult, carries the request id or an error in this class's extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {

	public static final String ACTION_GAME_REQUEST = "com.facebook.stub.GAME_REQUEST";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_ERROR = "error";
	private static final int REQUEST_CODE = 0x0FB2;

	private final Activity mActivity;
	private GameRequestContent mContent;

	public GameRequestDialog(Activity activity) {
		mActivity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String requestId = data == null ? null : data.getStringExtra(EXTRA_REQUEST_ID);
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode == Activity.RESULT_OK && requestId != null) {
					// The recipients are split from the content's to string rather than read from
					// the answer, and without trimming, so "a, b" gives "a" and " b".
					List<String> recipients = new ArrayList<String>();
					if (mContent != null && mContent.getTo() != null)
						recipients.addAll(Arrays.asList(mContent.getTo().split(",")));
					callback.onSuccess(new Result(requestId, recipients));
				} else {
					callback.onError(new FacebookException(data == null ? "No answer" : data.getStringExtra(EXTRA_ERROR)));
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		mContent = content;
		Intent intent = new Intent(ACTION_GAME_REQUEST)
				.putExtra("message", content.getMessage())
				.putExtra("to", content.getTo())
				.putExtra("title", content.getTitle());
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static final class Result {
		private final String mRequestId;
		private final List<String> mRequestRecipients;

		public Result(String requestId, List<String> requestRecipients) {
			mRequestId = requestId;
			mRequestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return mRequestId;
		}

		public List<String> getRequestRecipients() {
			return mRequestRecipients;
		}
	}
}
