/*
 * Robolectric tests of InstallReceiver. A referrer broadcast is sent to the application and the
 * main looper is idled so the receiver runs. The default SharedPreferences are then read for the
 * saved pairs, and the CampaignTrackingReceiver log shows whether the broadcast was handed on.
 * parserReferrer is also called directly to check its parsing rules.
 */
package com.norvolio.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private SharedPreferences sendReferrerBroadcast(String referrer) {
		// This is the Play Store install-referrer action. The extra is left out when referrer is
		// null, to model a broadcast that carries none.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		if (referrer != null)
			intent.putExtra("referrer", referrer);
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static boolean handedOn(String referrer) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CampaignTrackingReceiver")) {
			// Requires an exact match of the logged line; a missing referrer is logged as "null".
			if (item.msg.equals("Campaign referrer = " + referrer))
				return true;
		}
		return false;
	}

	@Test
	public void referrerBroadcastIsSavedAndHandedOn() {
		// In this URL-encoded referrer, utm_source appears twice and "junk" has no '='. The later
		// utm_source value "ads" wins and junk is dropped, which leaves 2 keys.
		String referrer = "utm_source%3Dnews%26utm_medium%3Demail%26utm_source%3Dads%26junk";
		SharedPreferences prefs = sendReferrerBroadcast(referrer);

		assertEquals("ads", prefs.getString("utm_source", null));
		assertEquals("email", prefs.getString("utm_medium", null));
		assertEquals(2, prefs.getAll().size());
		assertTrue(handedOn(referrer));
	}

	@Test
	public void broadcastWithoutReferrerSavesNothingAndIsHandedOn() {
		assertTrue(sendReferrerBroadcast(null).getAll().isEmpty());
		assertTrue(handedOn("null"));
	}

	@Test
	public void parserReferrerRules() throws Throwable {
		InstallReceiver receiver = new InstallReceiver();
		// %3D and %26 split the pairs. %2520 decodes to %20 and then to a space, giving "Jo Do".
		// a=3 replaces a=1 but keeps a's first position, and "bare" is dropped.
		Map<String, String> pairs = receiver.parserReferrer("a%3D1%26name%3DJo%2520Do%26b%3D2%26a%3D3%26bare");
		assertEquals("{a=3, name=Jo Do, b=2}", pairs.toString());
		// Empty and null referrers both give an empty map rather than an exception.
		assertTrue(receiver.parserReferrer("").isEmpty());
		assertTrue(receiver.parserReferrer(null).isEmpty());
	}
}
