// Stand-in for the Chartboost SDK: records each call in calls and does nothing else.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
	public static final List<String> calls = new ArrayList<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		calls.add("startWithAppId(" + appId + "," + appSignature + ")");
	}

	public static void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	public static void onStart(Activity activity) {
		calls.add("onStart");
	}

	public static void onResume(Activity activity) {
		calls.add("onResume");
	}
}
