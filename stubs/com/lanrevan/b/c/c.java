// Stand-in for the LanreVan pay SDK's log helper.
package com.lanrevan.b.c;

import android.util.Log;

public class c {
	public static void c(String msg) {
		Log.i("LanreVan", msg);
	}
}
