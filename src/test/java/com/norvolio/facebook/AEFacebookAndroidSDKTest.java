/*
 * Robolectric tests of the Facebook bridge as Lua drives it. They cover login state read through
 * getStrPropValue and checkLoginFacebook, share and invite results delivered through
 * Cocos2dxLuaJavaBridge, and the dialog shown when login fails. Each test starts a real
 * AppActivity, clears the bridge's recorded calls and retain counts, and logs out, so one test's
 * state does not carry into the next. Login and invite screens are answered with receiveResult,
 * which reaches AppActivity.onActivityResult. Lua callbacks are posted, so tests idle the main
 * looper before reading the recorded calls.
 */
package com.norvolio.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.norvolio.facebook.AEFacebookAndroidSDK.getStrPropValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.selvano.games.bubblepirates.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AEFacebookAndroidSDKTest {

	private AppActivity activity;

	@Before
	public void launch() {
		// calls and retainCounts are static in the bridge and would otherwise accumulate across
		// tests.
		Cocos2dxLuaJavaBridge.calls.clear();
		Cocos2dxLuaJavaBridge.retainCounts.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Logging out after the start means every test begins logged out, whatever the previous
		// test left behind.
		AEFacebookAndroidSDK.logoutFacebook();
	}

	/** Calls loginFacebook as Lua does; the login screen answers as Android delivers it. */
	private void login(int resultCode, Intent data) {
		AEFacebookAndroidSDK.loginFacebook();
		// Takes the login intent that was started, so the result answers that exact request.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginManager.ACTION_LOGIN, request.getAction());
		shadowOf(activity).receiveResult(request, resultCode, data);
	}

	private static Intent token(String token, String userId) {
		return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, userId);
	}

	private Intent invite(String ids, int luaFunctionId) throws Exception {
		// inviteFriendsInGameNoDialog is private, so it is reached by reflection. The null
		// receiver works because the method is static.
		Method invite = AEFacebookAndroidSDK.class.getDeclaredMethod("inviteFriendsInGameNoDialog", String.class, int.class, String.class);
		invite.setAccessible(true);
		invite.invoke(null, ids, luaFunctionId, "Come and play");
		// Returns the started invite request so the caller can answer it or inspect its extras.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void loginSuccessIsReadByKeySuffix() {
		login(RESULT_OK, token("tok-1", "1001"));

		// Keys are read by suffix, so the "Game." prefix makes no difference. The spelling counts:
		// "FaceBookId" returns the user id, while "FacebookId" and an unknown key such as "Level"
		// return an empty string.
		assertEquals("True", getStrPropValue("Game.IsFacebookAuthenticationFinished"));
		assertEquals("tok-1", getStrPropValue("Game.FacebookToken"));
		assertEquals("1001", getStrPropValue("Game.FaceBookId"));
		// Both upload flags read "False" straight after a fresh login.
		assertEquals("False", getStrPropValue("Game.UploadCallBacked"));
		assertEquals("False", getStrPropValue("Game.UploadSuccessful"));
		assertEquals("", getStrPropValue("Game.FacebookId"));
		assertEquals("", getStrPropValue("Game.Level"));
	}

	@Test
	public void loginCancelAndErrorFinishWithTheLoginErrorDialog() {
		String loginError = activity.getString(R.string.facebook_login_error);
		// Two kinds of failure are checked: a cancel with no data, and RESULT_OK with an intent
		// that has no token extras. Both mark authentication finished and show the same
		// login-error dialog.
		login(RESULT_CANCELED, null);
		assertEquals("True", getStrPropValue("IsFacebookAuthenticationFinished"));
		assertEquals(loginError, latestDialogMessage());

		// Clearing the first dialog means the next assertion can pass only if the second failure
		// shows a new one.
		ShadowAlertDialog.reset();
		login(RESULT_OK, new Intent());
		assertEquals("True", getStrPropValue("IsFacebookAuthenticationFinished"));
		assertEquals(loginError, latestDialogMessage());
		// The empty OK result must not leave the user logged in.
		assertEquals("False", AEFacebookAndroidSDK.checkLoginFacebook());
	}

	@Test
	public void loginWhilePendingIsIgnored() {
		AEFacebookAndroidSDK.loginFacebook();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A second call while the first login is pending starts no activity and leaves the
		// finished flag at "False".
		AEFacebookAndroidSDK.loginFacebook();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("False", getStrPropValue("IsFacebookAuthenticationFinished"));
		// Answers the outstanding login so it is not left pending.
		shadowOf(activity).receiveResult(request, RESULT_OK, token("tok-4", "1004"));
	}

	@Test
	public void loginThatFailsToStartStillFinishes() {
		// With the SDK's application context cleared, loginFacebook cannot start the login screen.
		ReflectionHelpers.setStaticField(FacebookSdk.class, "sApplicationContext", null);
		AEFacebookAndroidSDK.loginFacebook();
		// Reinitialises the SDK so later tests in the same run can log in.
		FacebookSdk.sdkInitialize(activity);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// A login that never started still sets the finished flag to "True", so the flag does not
		// stay at "False".
		assertEquals("True", getStrPropValue("IsFacebookAuthenticationFinished"));
	}

	@Test
	public void checkLoginFollowsLoginAndLogout() {
		login(RESULT_OK, token("tok-2", "1002"));
		assertEquals("True", AEFacebookAndroidSDK.checkLoginFacebook());
		assertEquals("tok-2", AEFacebookAndroidSDK.getFacebookToken());
		assertEquals("1002", AEFacebookAndroidSDK.getFacebookId());

		AEFacebookAndroidSDK.logoutFacebook();
		assertEquals("False", AEFacebookAndroidSDK.checkLoginFacebook());
	}

	@Test
	public void shareReportsToLuaOnceAndReleasesTheFunction() {
		login(RESULT_OK, token("tok-3", "1003"));
		// Lua function 7 is retained while the share is outstanding, which gives a count of 1
		// right after the call.
		AEFacebookAndroidSDK.facebookShare("4", "Level 4", "I beat level 4", 7);
		assertEquals(1, (int) Cocos2dxLuaJavaBridge.retainCounts.get(7));
		idle();
		// After logout, sharing with function 8 must report an error instead of success.
		AEFacebookAndroidSDK.logoutFacebook();
		AEFacebookAndroidSDK.facebookShare("4", "Level 4", "I beat level 4", 8);
		idle();

		// Each recorded call has the form "<function id> <result>". Function 7 succeeded while
		// logged in, function 8 failed after logout, and both were released back to 0.
		assertEquals(Arrays.asList("7 success", "8 error"), Cocos2dxLuaJavaBridge.calls);
		assertEquals(0, (int) Cocos2dxLuaJavaBridge.retainCounts.get(7));
		assertEquals(0, (int) Cocos2dxLuaJavaBridge.retainCounts.get(8));
	}

	@Test
	public void inviteReportsTheFirstResultOnceWithTheRecipients() throws Exception {
		Intent request = invite("1001,1002", 9);
		assertEquals("1001,1002", request.getStringExtra("to"));
		assertEquals(activity.getString(R.string.facebook_invite_friends), request.getStringExtra("title"));
		// Two results arrive for the same request. Only the first, a success, may reach Lua; the
		// later cancel must be dropped.
		shadowOf(activity).receiveResult(request, RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "req-1"));
		shadowOf(activity).receiveResult(request, RESULT_CANCELED, null);
		idle();

		assertEquals(Arrays.asList("9 success"), Cocos2dxLuaJavaBridge.calls);
		assertEquals(0, (int) Cocos2dxLuaJavaBridge.retainCounts.get(9));
		// The log line ends with the request id followed by the recipients as a list, so
		// "1001,1002" is logged as [1001, 1002].
		boolean recipientsLogged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AEFacebookAndroidSDK"))
			recipientsLogged |= item.msg.endsWith("request_id = req-1,ids = [1001, 1002]");
		assertTrue(recipientsLogged);
	}

	@Test
	public void cancelledInviteReportsCancel() throws Exception {
		// A cancelled result with no data reports "cancel" to function 10.
		shadowOf(activity).receiveResult(invite("1001", 10), RESULT_CANCELED, null);
		idle();
		assertEquals(Arrays.asList("10 cancel"), Cocos2dxLuaJavaBridge.calls);
	}
}
