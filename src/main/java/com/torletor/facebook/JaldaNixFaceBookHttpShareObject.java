/*
 * Shows a dialog that signs the user into Facebook in a WebView and then posts a text message to
 * their feed. Dialog runs onCreate on first show; it starts a progress indicator and adds a hidden
 * WebView that loads the authorize URL with the app id, callback and scope. TYWebViewClient
 * watches each page start. Once a URL begins with the callback, it stops loading and closes the
 * dialog. On a new thread it trades the code for a token by HTTPS POST, then posts text_share to
 * the feed. The listener receives 0 for success or 1 for failure.
 */
package com.torletor.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.common.https.StarGameHttpsUtil;
import com.common.log.SGLog;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;


public class JaldaNixFaceBookHttpShareObject extends Dialog {

	private static final String TAG="LemonGamefbHttpShareObject";
	
	private FrameLayout mContent;
	private Activity payContent;
    private WebView mWebView;
    /**
     * Shown on every page start and dismissed on every page finish, so it covers each redirect in
     * the sign-in flow.
     */
    private ProgressDialog mSpinner;
    private String text_share;
    
    /**
     * Some calls come from the background token thread, so implementations must not assume the
     * main thread.
     */
    private IFacebookShareListener IfacebookshareListener;
	public JaldaNixFaceBookHttpShareObject(Activity context,String text,IFacebookShareListener fb_shareListener) { 
		super(context);
		payContent=context;
		this.text_share=text;
		this.IfacebookshareListener=fb_shareListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(getContext());
		// Android requires window features to be requested before content is added, so this
		// precedes addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner=new ProgressDialog(getContext());
		mContent=new FrameLayout(getContext());
		setUpWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}


	private void setUpWebView() {
		
		Context myApp=getContext();
		LinearLayout webViewContainer=new LinearLayout(myApp);
		mWebView=new WebView(myApp);
		    mWebView.setVerticalScrollBarEnabled(false);
	        mWebView.setHorizontalScrollBarEnabled(false);
		    mWebView.setWebViewClient(new TYWebViewClient());
		    mWebView.getSettings().setJavaScriptEnabled(true);
		    mWebView.setLayoutParams(FILL);
		    // Kept invisible until onPageFinished shows it, so the blank view is not seen while
		    // the first load runs.
		    mWebView.setVisibility(View.INVISIBLE);
		    // Stops the WebView from offering to store the password typed into the login page.
		    mWebView.getSettings().setSavePassword(false);
		    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		 
		  Bundle parameters =new Bundle();
		  parameters.putString("client_id", JaldaNixAdstrack.AppId_fb); 	 
		  parameters.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb); 	 
		  // Facebook expects these permissions as one comma-separated value.
		  parameters.putString("scope", "email,read_stream,status_update");
		  mWebView.loadUrl(JaldaNixHttpConstant.fb_Token+JaldaNixUtil.encodeUrl(parameters));
		  
		  mWebView.requestFocus(); 
		
		  webViewContainer.addView(mWebView);
		  mContent.addView(webViewContainer);
	}


	
	 /**
	  * Static layout parameters that make the WebView fill its container in both directions.
	  */
	 static final FrameLayout.LayoutParams FILL =
             new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                 ViewGroup.LayoutParams.FILL_PARENT);
	 
	 	private class TYWebViewClient extends WebViewClient{
	        @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                 // Returning false lets the WebView follow every redirect itself, so the
	                 // callback URL arrives in onPageStarted instead of leaving the app.
	                 return false;
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode,
	        		String description, String failingUrl) {
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        	// Any load error closes the dialog and reports a failed share.
	        	dismiss();
	        	IfacebookshareListener.onComplete(1, "fb分享失败");
	        }
	        
	     
	         @Override
	         public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	 super.onPageStarted(view, url, favicon);
	                   Log.e("onPageStarted",url+"开始加载界面。。。。。");
	                   mSpinner.show();
	          // This is a prefix match: the callback URL followed by a query such as ?code=...
	          // matches, and any other page keeps loading in the dialog.
	          if(url.startsWith(JaldaNixAdstrack.callbackurl_fb)){
	                        view.cancelLongPress();
	                        // Stops the WebView from requesting the callback page, which is needed
	                        // only for its code parameter.
	                        view.stopLoading();
	                        // Captured as final so the background thread can read it.
	                        final String code = Uri.parse(url).getQueryParameter("code");
	                        
	                        Log.e(TAG,JaldaNixHttpConstant.fb_ACCESS_TOKEN);  
	                    // The loop body runs exactly once.
	                    for(int i=0;i<1;i++){
	                    	 // The dialog closes before any network work starts, so the exchange
	                    	 // and post run with no visible UI.
	                    	 dismiss();
	                        // HttpsPost returns its result directly, so it blocks, and Android
	                        // forbids network calls on the main thread; hence a new thread.
	                        new Thread(){
	                        	public void run(){
	                        	 // If there is no code (the user denied the permissions), nothing is
	                        	 // requested and the listener gets a failed share.
	                        	 if(code!=null){
	                        	Bundle tokenParameters = new Bundle();
	                        	tokenParameters.putString("client_id", JaldaNixAdstrack.AppId_fb);
	                        	tokenParameters.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
	                        	tokenParameters.putString("client_secret", JaldaNixAdstrack.APPSecret_fb);
	                        	tokenParameters.putString("code", code);
	                        	// All parameters, the secret included, travel in the URL query;
	                        	// the POST body is empty.
	                        	String result = StarGameHttpsUtil.HttpsPost(JaldaNixHttpConstant.fb_ACCESS_TOKEN+JaldaNixUtil.encodeUrl(tokenParameters), ""); 
	                        	Log.e("Https地址", JaldaNixHttpConstant.fb_ACCESS_TOKEN);
	             			    // The response is read as form-encoded pairs, and the value of the
	             			    // first pair is used as the token. For example,
	             			    // "access_token=abc&expires=5183999" gives "abc". A failed exchange
	             			    // (null) or any other reply ends the share as failed.
	             			    if(result==null || result.split("&")[0].split("=").length<2){
	             			    	IfacebookshareListener.onComplete(1, "fb分享失败");
	             			    	return;
	             			    }
	             			    String[] pairs =result.split("&");  
	             			    String[] access_token =pairs[0].split("=");
	             			  
	             			   	final Bundle parameters =new Bundle();
	             			   	// Index 1 is the value half of the first pair, which the check
	             			   	// above guarantees exists.
	             			   	parameters.putString("access_token", access_token[1]);
	             			   	parameters.putString("message", text_share);
	             			   	// The feed post sends the token and message as POST parameters;
	             			   	// every exception callback reports failure with code 1.
	             			   	JaldaNix.asyncRequestWithoutTicket(JaldaNixHttpConstant.fb_share, parameters, "POST", new JaldaNix.IRequestWithoutTicketListener() {
																	 
																	@Override
																	public void onMalformedURLException(MalformedURLException e) {
																		IfacebookshareListener.onComplete(1, "fb分享失败");
																	}
																	
																	@Override
																	public void onIOException(IOException e) {
																		IfacebookshareListener.onComplete(1, "fb分享失败");
																	}
																	
																	@Override
																	public void onFileNotFoundException(FileNotFoundException e) {
																		IfacebookshareListener.onComplete(1, "fb分享失败");
																	}
																	
																	@Override
																	public void onComplete(String response) {

																        SGLog.i(TAG,response);
																		 try {
																			JSONObject  json = new JSONObject(response);
																			 // Success depends only on the JSON reply having no
																			 // error key; any other content counts as shared.
																			 if(json.has("error")){
																				   IfacebookshareListener.onComplete(1, "fb分享失败");
																				   return;
																			 }

																			 IfacebookshareListener.onComplete(0, "fb分享成功");

																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	


																		
														}});

	                        	}else{
	                        		IfacebookshareListener.onComplete(1, "fb分享失败");
	                        	}
	                        }	
	                        
	                        }.start();
	                              }
	                       } 
	           
	         }
	         
	       
	         @Override
	        public void onPageFinished(WebView view, String url) {
	             super.onPageFinished(view, url);
	             // Each finished page hides the spinner and shows the WebView, which stays visible
	             // after the first load.
	             mSpinner.dismiss();
	             mContent.setBackgroundColor(Color.TRANSPARENT);
	             mWebView.setVisibility(View.VISIBLE);
	         }
	         
	         @Override
             public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                      // Cancelling means any certificate problem stops that page from loading
                      // instead of proceeding.
                      handler.cancel();
             }
    }
	 
}
