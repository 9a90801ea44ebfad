/*
 * Shows a full-screen, title-less page whose URL arrives in the "personcenter_url" intent extra,
 * inside a WebView that stays hidden until its first page finishes loading. The WebViewClient
 * shows the shared progress dialog when each page starts and hides it when the page finishes. The
 * page can end the activity through the JavaScript bridge, which then reports code 3 or 4 to
 * JaldaNix.web_Person_CenterListener. The back key asks for confirmation and closes without
 * notifying that listener. Every exit path stops the progress dialog, and onDestroy stops it once
 * more.
 */
package com.jaldanix.android.webview.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.common.view.JaldaNixDialogWithYesOrNoUtils;
import com.common.view.JaldaNixDialogWithYesOrNoUtils.DialogCallBack;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

public class JaldaNixWebviewPersonCenter extends Activity {

	/**
	 * Set from the intent in onCreate before setUpWebView loads it; being static, it is
	 * overwritten by each new instance.
	 */
	static String pageUrl;
	/**
	 * Both are static and overwritten by every onCreate; onPageStarted uses context to show the
	 * dialog and onPageFinished works on mWebView, so both refer to the newest instance.
	 */
	public static WebView mWebView;
	static Context context;
	final static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private FrameLayout mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("personcenter_url");
		// Must run before addContentView adds any content, because Android rejects window features
		// requested after that.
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
		// Page scripts reach doClose and doFinish as window._script_2_java_; only methods marked
		// @JavascriptInterface are exposed.
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished makes it visible, so the page is not seen half drawn behind
		// the progress dialog.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Below API 19, images are held back while the page loads and onPageFinished switches them
		// on again; on newer versions they load at once.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	@Override
	public void onBackPressed() {
		JaldaNixDialogWithYesOrNoUtils.getInstance().showDialog(this,
				JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(this),
				new DialogCallBack() {

					@Override
					public void exectEvent() {
						JaldaNixProgressDialogUtil.getInstance()
								.stopProgressDialog();
						JaldaNixWebviewPersonCenter.this.finish();
					}
				});
	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself, inside this activity.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    super.onPageStarted(view,url,favicon );
			JaldaNixProgressDialogUtil.getInstance()
					.startProgressDialog(context);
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
			// Any certificate error cancels the load, and the user is not asked.
			handler.cancel();
		}
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public void doClose() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPersonCenter.this.finish();
			// The activity finishes first, then the listener gets 3 with "cmd_close"; doFinish
			// sends 4 with "cmd_finish" instead.
			JaldaNix.web_Person_CenterListener.oncomplete(3, "cmd_close");
		}

		@JavascriptInterface
		public void doFinish() {
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			JaldaNixWebviewPersonCenter.this.finish();
			JaldaNix.web_Person_CenterListener.oncomplete(4, "cmd_finish");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
	}

}
