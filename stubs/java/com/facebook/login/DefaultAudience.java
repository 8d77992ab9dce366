// Stand-in for the Facebook SDK, a sign-in service that is not here: who sees what the app posts.
package com.facebook.login;

public enum DefaultAudience {
	FRIENDS
}
