/*
 * Activity that hosts a Google Play in-app purchase and routes its result back to the purchase
 * helper. onCreate shows a progress dialog, reads the productId, pay_ext and serverId extras from
 * the launching Intent, and hands them to JaldaNixGoogleInAppPurchaseV3.googleInAppPurchasev3 with
 * this activity and JaldaNix.googleplayv3Listener. The purchase screen's result arrives in
 * onActivityResult, which forwards it to the static JaldaNixGoogleInAppPurchaseV3.mHelper. A tap
 * on the layout or the Back key finishes the activity, and onDestroy stops the progress dialog.
 */
package com.jaldanix.android.iap.googleinapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.common.log.SGLog;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;

public class JaldaNixGooglePlayV3Activity extends Activity {

	static JaldaNixGooglePlayV3Activity ctx;
	LinearLayout layout;
	static boolean bCreated = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// bCreated is set just below and cleared at the end of this method, so it is true only
		// while this onCreate body is running.
		if (bCreated)
			return;

		bCreated = true;
		ctx = this;

		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
		Intent intent = getIntent();
		String productId = intent.getStringExtra("productId");
		String pay_ext = intent.getStringExtra("pay_ext");
		String serverId = intent.getStringExtra("serverId");
		JaldaNixGoogleInAppPurchaseV3.googleInAppPurchasev3(JaldaNixGooglePlayV3Activity.this,
				productId, pay_ext, serverId, JaldaNix.googleplayv3Listener);

		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		bCreated = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		super.onDestroy();

	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SGLog.i("执行onActivityResult方法");
		try {
			super.onActivityResult(requestCode, resultCode, data);

			// With no helper the result is dropped; if handleActivityResult returns false the
			// helper did not consume it, and super is called a second time.
			if (JaldaNixGoogleInAppPurchaseV3.mHelper != null) {
				if (!JaldaNixGoogleInAppPurchaseV3.mHelper.handleActivityResult(requestCode,
						resultCode, data)) {

					super.onActivityResult(requestCode, resultCode, data);
					SGLog.i("onActivityResult1");
				}else {
					SGLog.i("onActivityResult2");
				}
			}
		} catch (Exception e) {
			// Any exception from the helper ends the activity, but only once ctx has been set by
			// onCreate.
			if (ctx != null) {
				finish();
			}
			
			SGLog.i("onActivityResult3");
			JaldaNixExceptionUtil.handle(e);
		}
	}

}
