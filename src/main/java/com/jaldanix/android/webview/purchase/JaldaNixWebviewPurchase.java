/*
 * Runs a payment page from the "purchase_url" intent extra in a full-screen WebView that stays
 * hidden behind the shared progress dialog until the page first finishes loading. Page scripts
 * drive the flow through the _script_2_java_ bridge. Closing or finishing the page ends the
 * activity and reports code 1 or 0 to JaldaNix.PURCHASE_LISTENER. doGoogle and doLanreVan start a
 * payment with this activity as host. The doGoogle path's results are passed to the helper in
 * onActivityResult, and a lanrevan deep link reaching onNewIntent queries the transaction and
 * shows its outcome in an alert.
 */
package com.jaldanix.android.webview.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.IPayCallback;
import com.common.log.SGLog;
import com.common.view.JaldaNixDialogWithYesOrNoUtils;
import com.common.view.JaldaNixDialogWithYesOrNoUtils.DialogCallBack;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.iap.googleinapp.JaldaNixGoogleInAppPurchaseV3;
import com.jaldanix.android.lanrevan.JaldaNixLanreVan;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

public class JaldaNixWebviewPurchase extends Activity {

	/**
	 * Static, so the newest onCreate overwrites it before setUpWebView loads it.
	 */
	static String pageUrl;
	private static final String TAG = JaldaNixWebviewPurchase.class
			.getSimpleName();
	private WebView mWebView;
	final static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private FrameLayout mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("purchase_url");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(this);
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		mWebView.loadUrl(pageUrl);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		// Below API 19, images wait until onPageFinished turns automatic loading back on.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// Links starting with sms are handed to a messaging activity, and true is returned so
			// the WebView does not try to load them; all other URLs load in place.
			if (url.startsWith("sms")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setData(Uri.parse(url));
				view.getContext().startActivity(intent);
				ret = true;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view,url,favicon );
			JaldaNixProgressDialogUtil.getInstance()
					.startProgressDialog(JaldaNixWebviewPurchase.this);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			mContent.setBackgroundColor(Color.TRANSPARENT);// 背景设置为透明
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load without asking the user.
			handler.cancel();
		}
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public void doClose() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPurchase.this.finish();
			JaldaNix.PURCHASE_LISTENER.onComplete(1, "cmd_close");
		}

		@JavascriptInterface
		public void doFinish(String companynames) {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPurchase.this.finish();
			JaldaNix.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
		}

		@JavascriptInterface
		public void doGoogle(String item, String sid, String pay_ext) {
			SGLog.e("Google IAB begin");
			// Passes the item, sid and pay_ext from the page, with this activity as host; the
			// activity stays open, and the helper's results are routed in onActivityResult below.
			JaldaNix.googleInAppPurchasev3(JaldaNixWebviewPurchase.this, item,
					sid, pay_ext);
			SGLog.i("item:" + item);
			SGLog.i("sid:" + sid);
			SGLog.i("pay_ext:" + pay_ext);
		}

		@JavascriptInterface
		public void doLanreVan(String orderId, String money, String goodsName) {
			SGLog.e("LanreVan IAB begin");
			// Starts the LanreVan payment with this activity and the page's order id, money and
			// goods name; the activity stays open.
			JaldaNixLanreVan.getInstance().LanreVan(
					JaldaNixWebviewPurchase.this, orderId, money, goodsName);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Only a data URI with the lanrevan scheme and the expected host triggers a status query;
		// other new intents are ignored.
		if (null != uri) {// lanrevan://best.lanrevan.asia.line
			String scheme = uri.getScheme();
			if (scheme.equals("lanrevan") && "best.lanrevan.asia.line".equals(uri.getHost())) {
				// The transaction id is read from the static JaldaNixLanreVan.billingID, so it
				// must have been set before the return link arrives.
				String t_id = JaldaNixLanreVan.billingID;

				LanreVan.getInstance().queryTrans(this, new IPayCallback() {

					@Override
					public void onFinished(BlueMessage blusmsg) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								JaldaNixWebviewPurchase.this);
						AlertDialog dialog = alert.create();
						String msg = "";
						// Code 200 gives the title Success and any other code gives Fail; for
						// example, code 200 with price 30 shows Success with "Code:200 price:30".
						if (blusmsg.getCode() == 200) {
							msg = "Success";
						} else {
							msg = "Fail";
						}
						String returncode = "Code:" + blusmsg.getCode()
								+ " price:" + blusmsg.getPrice();
						dialog.setTitle(msg);
						dialog.setMessage(returncode);
						dialog.show();
					}
				}, t_id, "line", 4);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops any progress dialog still shown, for example when the activity is destroyed while
		// a page is loading.
		JaldaNixProgressDialogUtil.getInstance()
				.stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation; confirming closes the activity without calling PURCHASE_LISTENER,
		// unlike doClose.
		JaldaNixDialogWithYesOrNoUtils.getInstance().showDialog(this,
				JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(this),
				new DialogCallBack() {

					@Override
					public void exectEvent() {
						JaldaNixProgressDialogUtil.getInstance()
								.stopProgressDialog();
						JaldaNixWebviewPurchase.this.finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no mHelper, the result only reaches the base class; otherwise the helper gets the
		// first chance, and a result it handles is logged.
		if (JaldaNixGoogleInAppPurchaseV3.mHelper != null) {
			if (!JaldaNixGoogleInAppPurchaseV3.mHelper.handleActivityResult(requestCode,
					resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}
}
