/*
 * Starts the SDK with a game id and code, and once init reports code 0 opens the login center. It
 * prints the init result and every login result to standard output.
 */
package com.jaldanix.example;

import android.app.Activity;
import android.os.Bundle;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;

/**
 * The game's part: start the SDK, then open its login center and print each result.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before init so the same instance can be handed to the login center later; it only
		// prints, so the type, code, message and data appear exactly as the SDK reports them.
		final JaldaNix.ILemonLoginCenterListener loginListener = new JaldaNix.ILemonLoginCenterListener() {
			@Override
			public void onComplete(String type, int code, String msg, String data) {
				System.out.println("login: type=" + type + " code=" + code + " msg=" + msg + " data=" + data);
			}
		};
		JaldaNix.init(this, "1001", "moearena", new JaldaNix.IInitCallbackListener() {
			@Override
			public void onComplete(int code, String msg) {
				System.out.println("init: code=" + code + " msg=" + msg);
				if (code == 0) {
					// runOnUiThread runs the task at once on the UI thread and posts it otherwise,
					// so the login center opens on the UI thread whichever thread delivers the
					// init result.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JaldaNixSGLoginCenter.lemonLoginCenter(ExampleActivity.this, loginListener);
						}
					});
				}
			}
		});
	}
}
