package org.cocos2dx.util;

/**
 * For the tests alone: sets the billing stand-in's store to paid or unpaid and empties what it
 * holds as owned.
 */
public final class TestStore {

	public static void reset(boolean paid) {
		IabHelper.sPaid = paid;
		IabHelper.sOwned.clear();
	}
}
