// Stand-in for the Facebook SDK, a sign-in service that is not here: a link to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private final Uri mContentUrl;

	private ShareLinkContent(Uri contentUrl) {
		mContentUrl = contentUrl;
	}

	public Uri getContentUrl() {
		return mContentUrl;
	}

	public static final class Builder {
		private Uri mContentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String title) {
			return this;
		}

		public Builder setContentDescription(String description) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(mContentUrl);
		}
	}
}
