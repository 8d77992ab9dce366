// Stand-in for the Facebook SDK, a sign-in service that is not here: a share's outcome.
package com.facebook.share;

public interface Sharer {

	final class Result {
		private final String mPostId;

		public Result(String postId) {
			mPostId = postId;
		}

		public String getPostId() {
			return mPostId;
		}
	}
}
