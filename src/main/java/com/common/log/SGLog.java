/*
 * Wraps android.util.Log behind one static switch: init sets logOn, and every method writes only
 * while it is true, which is its starting value.
 */
package com.common.log;

import android.util.Log;

/**
 *@category SDK日志，由配置的logshow开关控制
 */
public class SGLog {
	private static final String TAG = "JaldaNix";
	private static boolean logOn = true;

	public static void init(boolean flag) {
		logOn = flag;
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void e(String msg) {
		if (logOn) {
			// String.valueOf turns a null message into the text "null".
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (logOn) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (logOn) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
