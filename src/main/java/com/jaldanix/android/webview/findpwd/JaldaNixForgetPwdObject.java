/*
 * Activity that fills its window with a JavaScript-enabled WebView showing
 * JaldaNixURLMessage.API_FIND_PW_URL. The plain WebViewClient keeps link navigation inside this
 * WebView rather than handing it to a browser.
 */
package com.jaldanix.android.webview.findpwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.parameter.JaldaNixURLMessage;

/**
 * 找回密码页面：在WebView中打开API_FIND_PW_URL
 */
public class JaldaNixForgetPwdObject extends Activity {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is added, since Android rejects window features requested
		// after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(JaldaNixURLMessage.API_FIND_PW_URL);
		addContentView(mWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
