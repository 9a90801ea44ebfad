/*
 * Shows toasts from any thread by posting to the main looper, and reuses one static Toast, so a
 * new message replaces the text and duration of the current toast instead of queuing another.
 */
package com.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class JaldaNixMyToast {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_LONG);
	}

	public static void showMessage(final Context act,
			final String msg, final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (toast == null) {
						toast = Toast.makeText(act, msg, len);
					} else {
						toast.setText(msg);
						toast.setDuration(len);
					}
					toast.show();
				}
			}
		});
	}
}
