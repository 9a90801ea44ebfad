/*
 * Reads and writes string values in the private SharedPreferences file named JaldaNixPreferences.
 */
package com.jaldanix.stargamelogin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "JaldaNixPreferences";

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	public static boolean writeString(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded, so it blocks the
		// calling thread until the value is stored.
		return settings.edit().putString(key, value).commit();
	}
}
