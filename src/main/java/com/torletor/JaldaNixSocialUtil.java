/*
 * Checks whether an app is installed by scanning the full installed package list; isFBInstalled
 * applies this check to the Facebook app's package name.
 */
package com.torletor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class JaldaNixSocialUtil {
	public static boolean isFBInstalled(@NonNull Context context) {
		return isInstallApp(context, "com.facebook.katana");
	}
	
	public static boolean isInstallApp(Context context, String pkg) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		if (null == pm) {
			return false;
		}
		List<PackageInfo> pis = pm.getInstalledPackages(0);
		for (PackageInfo pi : pis) {
			// Installed names are lowercased before an exact match, so a pkg containing capitals
			// never matches.
			String apkName = pi.packageName.toLowerCase(Locale.ENGLISH);
			if (pkg.equals(apkName)) {
				return true;
			}
		}
		return false;
	}
}
