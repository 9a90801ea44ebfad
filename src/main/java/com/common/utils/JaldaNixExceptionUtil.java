/*
 * Logs an exception and its full stack trace as one SGLog error line, so the output follows
 * SGLog's on/off switch.
 */
package com.common.utils;

import com.common.log.SGLog;

import android.util.Log;

/**
 *@category 异常统一处理
 */
public class JaldaNixExceptionUtil {

	public static void handle(Exception e) {
		SGLog.e(e + "\n" + Log.getStackTraceString(e));
	}
}
