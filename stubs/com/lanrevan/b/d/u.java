// Stand-in for the LanreVan pay SDK's device-info helper: the device id and the Android version.
package com.lanrevan.b.d;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class u {
	public static String d(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static int c() {
		return Build.VERSION.SDK_INT;
	}
}
