// Stand-in for the Taiwan Mobile ad tracker SDK: records each call in calls and does nothing else.
package com.taiwanmobile.pt.adp.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	public static final List<String> calls = new ArrayList<String>();
	private static Tracker instance;

	public static synchronized Tracker getInstance() {
		if (instance == null) {
			instance = new Tracker();
		}
		return instance;
	}

	public void init(Context context, String profileId) {
		calls.add("init(" + profileId + ")");
	}

	public void install() {
		calls.add("install");
	}
}
