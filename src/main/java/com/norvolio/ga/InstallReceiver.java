/*
 * Parses the install referrer extra of an incoming broadcast into ordered key/value pairs and
 * passes them to GAHelper.saveReferrer, then forwards the same intent to the Google Analytics
 * CampaignTrackingReceiver. Parsing or saving errors are logged and swallowed, so the forward
 * always runs.
 */
package com.norvolio.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvolio.util.LogUtil;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {

	private static String TAG = InstallReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Catching Throwable keeps a malformed referrer, such as a bad percent escape, from
		// stopping the forward to the campaign receiver.
		try {
			// A missing extra gives null, which parserReferrer turns into an empty map.
			String strReferrer = intent.getStringExtra("referrer");
			Map<String, String> referrerParams = parserReferrer(strReferrer);
			GAHelper.saveReferrer(context, referrerParams);
		} catch (Throwable e) {
			LogUtil.e(TAG, "Parser Referrer Error", e);
		}
		
		// Pass the broadcast on to the Google Analytics campaign receiver
		new CampaignTrackingReceiver().onReceive(context, intent);
	}

	public Map<String, String> parserReferrer(String strReferrer) throws Throwable {
		Map<String, String> utmPairsMap = new LinkedHashMap<String, String>();
		if (strReferrer != null && !strReferrer.isEmpty()) {
			// The whole string is decoded once here and each key and value again below; for
			// example "a%3D1%26b%3D2" becomes "a=1&b=2", giving {a=1, b=2}.
			String strUTF8Referrer = URLDecoder.decode(strReferrer, "UTF-8");
			LogUtil.i(TAG, "Install Referrer URI = " + strUTF8Referrer);
			String pairs[] = strUTF8Referrer.split("&");
			for (String pair : pairs) {
				// Only the first '=' splits, so a value may itself contain '='; pieces with no '='
				// are skipped.
				int idx = pair.indexOf("=");
				if (idx < 0) {
					continue;
				}
				String strKey = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
				String strValue = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
				// A repeated key overwrites the earlier value but keeps its first position in the
				// LinkedHashMap.
				utmPairsMap.put(strKey, strValue);
				LogUtil.i(TAG, "Install Referrer " + strKey + " = " + strValue);
			}
		}
		return utmPairsMap;
	}

}
