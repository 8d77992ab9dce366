// Stand-in for the Facebook SDK, a sign-in service that is not here: how the login screen is reached.
package com.facebook.login;

public enum LoginBehavior {
	SSO_WITH_FALLBACK
}
