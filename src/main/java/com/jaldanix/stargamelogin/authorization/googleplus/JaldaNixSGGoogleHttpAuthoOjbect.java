/*
 * Shows a full-screen dialog whose WebView loads the Google authorization URL and checks each page
 * start for the configured redirect URI. When that redirect carries a code, the code goes to
 * JaldaNixSGGoogleHttpRequest.requestForAccessToken with the caller's listener. A redirect without
 * a code, a load error or a confirmed back press closes the dialog and reports to the listener
 * instead. The shared progress spinner starts on every page start and stops when a page finishes
 * or the flow ends. The static handler lets other code close the current dialog by sending message
 * 1.
 */
package com.jaldanix.stargamelogin.authorization.googleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.log.SGLog;
import com.common.view.JaldaNixDialogWithYesOrNoUtils;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

@SuppressLint("SetJavaScriptEnabled")
public class JaldaNixSGGoogleHttpAuthoOjbect extends Dialog {

    private WebView mWebView;
    private JaldaNix.ILemonLoginCenterListener googlePlusLoginListener;
    private FrameLayout mContent;
    private String url;
    /**
     * Kept as the Activity for the token request, because getContext() returns the theme wrapper
     * that Dialog builds around it.
     */
    private Activity mContext;
    private static final String TAG = "LemonGameGoogleHttpAuthorizationObject";
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Replaced each time a dialog is created, so message 1 closes only the newest dialog.
     */
    public static Handler handler;

    public JaldaNixSGGoogleHttpAuthoOjbect(Activity context, String url, JaldaNix.ILemonLoginCenterListener googlePlusLoginListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        this.url = url;
        this.googlePlusLoginListener = googlePlusLoginListener;
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        // Must run after mContent is created, since setUpWebView adds the WebView container to it.
        setUpWebView();
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Any message other than 1 is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        JaldaNixSGGoogleHttpAuthoOjbect.this.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setUpWebView() {
        Context myApp = this.getContext();
        LinearLayout webViewContainer = new LinearLayout(myApp);
        mWebView = new WebView(myApp);
        mWebView.loadUrl(url);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // The WebView stays hidden until the first page finishes, and the dialog shows only its
        // background until then.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    @Override
    public void onBackPressed() {
        // Nothing happens unless the user confirms; on confirmation the dialog closes and the
        // listener gets code 1 with "cmd_OnBackPressed".
        JaldaNixDialogWithYesOrNoUtils.getInstance().showDialog(getContext(),
                JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(getContext()), new JaldaNixDialogWithYesOrNoUtils.DialogCallBack() {
                    @Override
                    public void exectEvent() {
                        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                        JaldaNixSGGoogleHttpAuthoOjbect.this.dismiss();
                        googlePlusLoginListener.onComplete("google", 1, "cmd_OnBackPressed", "");
                    }
                });
    }

    private class TYWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // Reported under the name "googleplus", while the other paths report "google", so
            // listeners matching on the name see both.
            JaldaNixSGGoogleHttpAuthoOjbect.this.dismiss();
            JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
            googlePlusLoginListener.onComplete("googleplus", -1, "Network error.", "");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow every link and redirect itself, so the
            // redirect still reaches onPageStarted.
            return false;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            JaldaNixProgressDialogUtil.getInstance().startProgressDialog(JaldaNixSGGoogleHttpAuthoOjbect.this.getContext());
            SGLog.e("google url :" + url);
            SGLog.e("JaldaNixAdstrack.googleRedirectUri:" + JaldaNixAdstrack.googleRedirectUri);
            if (url.startsWith(JaldaNixAdstrack.googleRedirectUri)) {
                view.cancelLongPress();
                // Stops the WebView from loading the redirect target, so only the query string is
                // used.
                view.stopLoading();
                String code = Uri.parse(url).getQueryParameter("code");
                // Without a code parameter (the user declined) the dialog closes and the listener
                // gets code 1 with the redirect's error.
                if (code != null) {
                    Log.i(TAG, "code received");
                    // The dialog and spinner stay up on this path; nothing here dismisses them.
                    JaldaNixSGGoogleHttpRequest.requestForAccessToken(mContext, code, googlePlusLoginListener);
                } else {
                    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
                    JaldaNixSGGoogleHttpAuthoOjbect.this.dismiss();
                    googlePlusLoginListener.onComplete("google", 1, Uri.parse(url).getQueryParameter("error"), "");
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
            super.onPageFinished(view, url);
            JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
            // 000000 is an octal literal equal to 0, which Android reads as fully transparent.
            mContent.setBackgroundColor(000000);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() aborts any page whose certificate fails, and such a page never reaches
            // onPageFinished.
            handler.cancel();
        }
    }
}
