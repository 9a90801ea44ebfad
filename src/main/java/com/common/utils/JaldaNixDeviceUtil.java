/*
 * Gathers device identifiers and the first IPv4 address, each returning an empty string instead of
 * null or an exception when unavailable, and checks strings against digit and email patterns.
 * getMobID joins the android id and device id, then hashes them together with the Wi-Fi MAC
 * address via JaldaNixUtil.md5.
 */
package com.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaldanix.android.JaldaNixUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 *@category 设备信息
 */
public class JaldaNixDeviceUtil {

	/**
	 * 设备唯一标识：android id、设备号与mac地址的md5；都取不到时为空
	 */
	public static String getMobID(Context context) {
		// Only the android id and the device id decide emptiness; the MAC is added afterwards.
		// Example: android id "a1", device id "" and MAC "m" give md5("a1m").
		String ids = getLocalAndroidId(context) + getLocalDeviceId(context);
		if (TextUtils.isEmpty(ids)) {
			return "";
		}
		return JaldaNixUtil.md5(ids + getLocalMacAddress(context));
	}

	public static String getLocalDeviceId(Context context) {
		try {
			// Any exception here, such as a SecurityException from getDeviceId, yields "".
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// A 4-byte address selects IPv4 and skips IPv6; the first non-loopback match
					// in enumeration order wins.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		return "";
	}

	public static boolean isAllNumber(String str) {
		return str != null && Pattern.matches("[0-9]+", str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}
}
