// Stand-in for the LanreVan pay SDK's client set-up: init answers "200" at once.
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lanrevan.interfaceClass.BlueInitCallback;

public class Client {
	public static String m_iIMSI;
	private static String productId;
	private static String promotionId;

	public static void init(Activity activity, BlueInitCallback callback) {
		Bundle meta = null;
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		productId = metaValue(meta, "LanreVanProductId");
		promotionId = metaValue(meta, "LanreVanPromotionId");
		try {
			m_iIMSI = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId();
		} catch (SecurityException e) {
			m_iIMSI = null;
		}
		callback.initComplete("200", "init success");
	}

	private static String metaValue(Bundle meta, String key) {
		if (meta == null || meta.get(key) == null) {
			return null;
		}
		return meta.get(key).toString();
	}

	public static String getProductId() {
		return productId;
	}

	public static String getPromotionId() {
		return promotionId;
	}
}
