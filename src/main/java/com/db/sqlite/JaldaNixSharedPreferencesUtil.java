/*
 * Keeps access tokens, an open id and two timing values in one private SharedPreferences file.
 * getSharedPreferences caches the file in a static field after the first lookup. Each getter reads
 * one key, returning null for strings or 0 for longs when the key is absent. Each setter writes
 * one key, logs under TAG and commits synchronously.
 */
package com.db.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JaldaNixSharedPreferencesUtil {

	private static final String TAG = "LemonGameSharedPreferencesUtil";

	/**
	 * Set once by getSharedPreferences and then reused, so all keys below live in the one
	 * READER_PREFERENCE file.
	 */
	private static SharedPreferences spInstance = null;

	private static final String KEY_FLOAT_VIEW_POSITION_X = "key_float_view_position_x";
	private static final String KEY_FLOAT_VIEW_POSITION_Y = "key_float_view_position_y";
	private static final String READER_PREFERENCE = "accesstoken_preference";
	private static final String KEY_SINA_ACCESS_TOKEN = "key_sina_access_token";
	private static final String KEY_TECENT_ACCESS_TOKEN = "key_tecent_access_token";
	private static final String KEY_TECENT_OPEN_ID = "key_tecent_open_id";
	/**
	 * The create-time and expires-in keys are stored with putLong and must be read with getLong.
	 */
	private static final String KEY_TECENT_CREATE_TIME = "key_tecent_create_time";
	private static final String KEY_TECENT_EXPIRES_IN = "key_tecent_expires_in";
	private static final String KEY_TECENT_REFRESH_TOKEN = "key_tecent_refresh_token";

	
	public static SharedPreferences getSharedPreferences(Context context) {
		// The context is used only on this first call; after that the cached instance is returned
		// and the context argument is never touched.
		if (spInstance == null) {
			spInstance = context.getSharedPreferences(READER_PREFERENCE,
					Context.MODE_PRIVATE);
		}
		return spInstance;
	}
	
	public static String getSinaAccessToken(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // The null default tells a value that was never stored apart from a stored empty string.
        return sp.getString(KEY_SINA_ACCESS_TOKEN, null);
    }
	
	public static void setSinaAccessToken(Context context, String accessToken) {
        Log.i(TAG, "SharedPreferences setSinaAccessToken");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_SINA_ACCESS_TOKEN, accessToken);
        // commit blocks until the write finishes and returns a success flag, which is ignored
        // here.
        editor.commit();
    }
	
	public static String getTecentAccessToken(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(KEY_TECENT_ACCESS_TOKEN, null);
    }
	
	public static void setTecentAccessToken(Context context, String accessToken) {
        Log.i(TAG, "SharedPreferences setTecentAccessToken");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TECENT_ACCESS_TOKEN, accessToken);
        editor.commit();
    }
	
	public static String getTecentOpenId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(KEY_TECENT_OPEN_ID, null);
    }
	
	public static void setTecentOpenId(Context context, String openId) {
        // Unlike the token setters, this one writes the stored value itself into the log.
        Log.i(TAG, "SharedPreferences setTecentRefreshToken:" + openId);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TECENT_OPEN_ID, openId);
        editor.commit();
    }
	
	public static long getTecentCreateTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns 0 both when nothing was stored and when 0 was stored explicitly.
        return sp.getLong(KEY_TECENT_CREATE_TIME, 0);
    }
	
	public static void setTecentCreateTime(Context context, long createTime) {
        Log.i(TAG, "SharedPreferences setTecentCreateTime:" + createTime);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_TECENT_CREATE_TIME, createTime);
        editor.commit();
    }
	
	public static long getTecentExpiresIn(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getLong(KEY_TECENT_EXPIRES_IN, 0);
    }
	
	public static void setTecentExpiresIn(Context context, long expiresIn) {
        // As in setTecentCreateTime, the value itself appears in the log.
        Log.i(TAG, "SharedPreferences setTecentExpiresIn:" + expiresIn);
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_TECENT_EXPIRES_IN, expiresIn);
        editor.commit();
    }
	
	public static String getTecentRefreshToken(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(KEY_TECENT_REFRESH_TOKEN, null);
    }
	
	public static void setTecentRefreshToken(Context context, String refreshToken) {
        // Logs only the method name and keeps the refresh token out of the log.
        Log.i(TAG, "SharedPreferences setTecentRefreshToken");
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TECENT_REFRESH_TOKEN, refreshToken);
        editor.commit();
    }
	
	
}
