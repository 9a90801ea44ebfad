/*
 * A BroadcastReceiver whose onReceive returns at once without reading the context or intent.
 */
package com.jaldanix.android.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器，当前不处理任何广播
 */
public class JaldaNixADReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
