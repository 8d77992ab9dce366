package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs AppActivity under Robolectric through create, start and resume and prints the
 * app's log. Not a test; run it with mvn -q test -Dtest=AppActivityLaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityLaunch {

	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AppActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
