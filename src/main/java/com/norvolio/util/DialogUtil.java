package com.norvolio.util;

import android.app.Activity;
import android.app.AlertDialog;

public final class DialogUtil {

	private DialogUtil() {
	}

	/**
	 * Shows the message in an alert dialog with an OK button. Must run on the UI thread.
	 */
	public static void showMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
