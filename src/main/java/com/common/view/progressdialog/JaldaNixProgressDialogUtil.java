/*
 * Keeps at most one loading dialog on screen, creating and dismissing it on the main thread, so
 * start and stop may be called from any thread. Posted runnables run in order, so a stop posted
 * after a start always dismisses the dialog that start showed.
 */
package com.common.view.progressdialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JaldaNixProgressDialogUtil {
	private static volatile JaldaNixProgressDialogUtil sInstance;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private JaldaNixProgressDialog myProgressDialog;

	private JaldaNixProgressDialogUtil() {
	}

	public static JaldaNixProgressDialogUtil getInstance() {
		if (sInstance == null) {
			synchronized (JaldaNixProgressDialogUtil.class) {
				if (sInstance == null) {
					sInstance = new JaldaNixProgressDialogUtil();
				}
			}
		}
		return sInstance;
	}

	public void startProgressDialog(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (myProgressDialog == null) {
					myProgressDialog = JaldaNixProgressDialog.createDialog(context);
					myProgressDialog.setMessage("Loading...");
				}
				myProgressDialog.show();
			}
		});
	}

	public void stopProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
					// Clearing the field makes the next start build a fresh dialog with its own
					// context instead of reusing one tied to an earlier context.
					myProgressDialog = null;
				}
			}
		});

	}

}
