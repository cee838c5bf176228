/*
 * Reads three boolean switches from the default shared preferences of the running application;
 * each is false until it has been set.
 */
package com.jalrarel.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrarel.service.BTNotificationApplication;

/**
 * The forwarding switches, kept in the app's default shared preferences.
 */
public class PreferenceData {
	/**
	 * Set from the running application on every read below (MainService.onCreate reads them).
	 */
	public static SharedPreferences sSharedPreferences = null;

	private static boolean read(String key) {
		// The preferences are fetched again on every read rather than cached, so once any switch
		// has been read the static field holds those of the running application.
		sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BTNotificationApplication.getInstance());
		return sSharedPreferences.getBoolean(key, false);
	}

	public static boolean isSmsServiceEnable() {
		return read("enable_sms_service_preference");
	}

	public static boolean isCallServiceEnable() {
		return read("enable_call_service_preference");
	}

	public static boolean isAlwaysForward() {
		return read("always_forward_preference");
	}
}
