/*
 * Reads the integer meta-data entry "JaldaNixCpsId" from this app's manifest, and returns -1 when
 * there is no meta-data block or the package lookup fails.
 */
package com.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class JaldaNixGetCpsID
{
	// reads the CPS id from the application's manifest meta-data
	public static  int getCPSID(Context _context)
		{
		int JaldaNixCpsId = -1 ;
			try {
				
				ApplicationInfo  appInfo=_context.getPackageManager().getApplicationInfo(_context.getPackageName(),PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					// If a meta-data block exists but has no such key, Bundle.getInt yields 0, not
					// -1.
					JaldaNixCpsId = appInfo.metaData.getInt("JaldaNixCpsId");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return JaldaNixCpsId ;
		}
	
}
