package com.norvolio.ga;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class GAHelper {

	/**
	 * Stores each install referrer pair in the app's default SharedPreferences, the key as given.
	 */
	public static void saveReferrer(Context context, Map<String, String> referrer) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (Map.Entry<String, String> pair : referrer.entrySet()) {
			editor.putString(pair.getKey(), pair.getValue());
		}
		editor.commit();
	}
}
