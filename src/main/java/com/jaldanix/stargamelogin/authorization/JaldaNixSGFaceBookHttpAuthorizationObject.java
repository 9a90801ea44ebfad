/*
 * Runs a Facebook OAuth login inside a full-screen dialog WebView, then registers the resulting
 * identity with the game server. The dialog loads the authorization page, and TYWebViewClient
 * watches each page start. When the redirect to the callback URL appears, it takes the "code"
 * query parameter, dismisses the dialog and, on a background thread, exchanges the code for an
 * access token, fetches the user's id and name, and hands them to FaceBook_autoRegist. That method
 * posts the identity with device and game fields, stores the returned user id and sign in
 * JaldaNix's static fields, and writes the account to both local account tables. The static
 * nick_name carries the player name from the user-info callback to the database writes. Every
 * outcome reaches the listener as a code: 0 success, 1 cancel or denial, negative values for
 * failures.
 */
package com.jaldanix.stargamelogin.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.https.StarGameHttpsUtil;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixDeviceUtil;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.JaldaNixDialogWithYesOrNoUtils;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.torletor.JaldaNixHttpConstant;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class JaldaNixSGFaceBookHttpAuthorizationObject extends Dialog {

	/**
	 * webView的布局参数
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);

	/**
	 * webView对象
	 */
	private WebView mWebView;

	/**
	 * WebView的容器
	 */
	private FrameLayout mContent;

	/**
	 * 宿主Activity，用于显示进度框
	 */
	private Activity hostActivity;

	/**
	 * facebook 授权登录监听器
	 */
	private JaldaNix.ILemonLoginCenterListener IfacebookLoginListener;
	
	/**
	 * 玩家昵称
	 */
	private static String nick_name;

	/**
	 * The host activity is kept separately because the WebView callbacks show their progress
	 * dialogs over it, including after this dialog has been dismissed; the listener receives every
	 * outcome of the web flow.
	 */
	public JaldaNixSGFaceBookHttpAuthorizationObject(Activity context, JaldaNix.ILemonLoginCenterListener fb_LoginListener){

		// The light theme without a title bar, in fullscreen, makes the dialog cover the whole
		// screen.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		hostActivity = context;
		IfacebookLoginListener = fb_LoginListener;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//将title设置为无title状态
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.e("TAG", "进入 facebook login.");
		// mContent must exist before setUpWebView runs, because that method adds the WebView
		// container into it.
		mContent = new FrameLayout(getContext());
		//init and setup WebView
		setUpWebView();
		//addview
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 创建WebView容器，以及相关的属性
	 */
	private void setUpWebView(){

		Context  myApp = getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The custom client is attached before loadUrl so that even the first page start,
		// including an immediate redirect to the callback, passes through TYWebViewClient.
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// The view stays hidden until onPageFinished makes it visible, so no blank page is shown
		// while the first load runs.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		Bundle parameters = new Bundle();
		parameters.putString("client_id", JaldaNixAdstrack.AppId_fb);
		// redirect_uri is the same value onPageStarted later checks as a prefix; if the two
		// differ, the code is never caught.
		parameters.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
		parameters.putString("scope", "email,read_stream,status_update");
		String urlString = JaldaNixHttpConstant.fb_Token + JaldaNixUtil.encodeUrl(parameters);
		mWebView.loadUrl(urlString);	
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	@Override public void onBackPressed() {

		// Back doesn't close the dialog at once: a yes/no dialog asks first, and only the
		// confirming callback below closes it.
		JaldaNixDialogWithYesOrNoUtils.getInstance().showDialog(getContext(), JaldaNixSGLanguageManage.LemonGameLanguageBackTitle(getContext()), new JaldaNixDialogWithYesOrNoUtils.DialogCallBack() {

			@Override
			public void exectEvent() {

				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixSGFaceBookHttpAuthorizationObject.this.dismiss();
				// Reports through JaldaNixSGLoginCenter's static listener, not the one given to
				// the constructor; code 1 marks a user cancel, the same code a denied permission
				// gets.
				JaldaNixSGLoginCenter.ilemonLoginCenterListener.onComplete("facebook", 1, "cmd_OnBackPressed","");
			}
		});
	}

	/**
	 * facebook 自动登录
	 * @param context：上下文
	 * @param user_id：玩家的facebook id
	 * @param access_token：access_token 令牌
	 * @param facebook_listener：fb第三方登录授权监听器
	 */
	public static void FaceBook_autoRegist (final Context context , final String user_id , final String access_token , final JaldaNix.ILemonLoginCenterListener facebook_listener){
		
		// The progress dialog started here is stopped in every callback branch before the listener
		// is told.
		JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
		Bundle parameters = new Bundle();
		//第三方用户id
		parameters.putString("mob_id",user_id);
		//第三方access_token
		parameters.putString("access_token",access_token);
		//手机上的ip地址
		parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
		//第三方验证标识：facebook，twitter，google...
		parameters.putString("expand_mark", "facebook");
		//设备id
		parameters.putString("udid",JaldaNixDeviceUtil.getLocalDeviceId(context));
		//第二设备标识
		parameters.putString("udid2", JaldaNix.LMGooggleID);
		//游戏id
		parameters.putString("product_id", JaldaNix.GAME_ID);
		//联盟id
		parameters.putString("cpsid", JaldaNix.UNION_ID);
		//游戏代码
		parameters.putString("game_code", JaldaNix.GAMECODE);
		//androidID
		parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(context));
		//手机的mac地址
		parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(context));
		//sdk版本
		parameters.putString("SDKVersion", "Android1.1.1");
		//游戏客户端版本
		parameters.putString("clientVersion", JaldaNix.ClientVersion);
		//游戏语言
		parameters.putString("user_lang", JaldaNix.User_Lang);
		//所属小组的域名
		parameters.putString("domain", JaldaNixURLMessage.domain_P);
		//签名
		parameters.putString("sign",JaldaNixUtil.md5(user_id + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
		// Each exception callback stops the progress dialog and maps the failure to a code, -4
		// malformed URL, -2 I/O, -3 file not found, passing the exception message.
		JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL,parameters, "POST", new JaldaNix.IRequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -4, ex.getMessage(), "");
			}
			
			@Override
			public void onIOException(IOException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -2, ex.getMessage(), "");
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				facebook_listener.onComplete("facebook", -3, ex.getMessage(), "");
			}
			
			@Override
			public void onComplete(int code, String message, String data) {
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				// Only code 0 triggers the notice, the login-dialog dismissal and the storing of
				// credentials; any other code goes straight to the listener with the server's
				// message and data.
				if(code == 0){
					Message noticeMsg = new Message();
					noticeMsg.what = JaldaNixHandlerMessageNum.NoticeShow;
					noticeMsg.obj = context;
					JaldaNix.LemonGameHandler.sendMessage(noticeMsg);
					// Which dialog is dismissed depends on the local account table: with no saved
					// accounts the first-screen dialog_Main is sent, otherwise the second-screen
					// dialog, through the shared handler.
					if(JaldaNixSGLoginCenterFirst.dialog_Main != null || JaldaNixSGLoginCenterTwice.dialog != null){
						Cursor accounts = JaldaNix.db.select_lemonaccount();
						int accountCount = accounts.getCount();
						accounts.close();
						if(accountCount == 0){
							Message msg = new Message();
							msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
							msg.obj = JaldaNixSGLoginCenterFirst.dialog_Main;
							JaldaNix.LemonGameHandler.sendMessage(msg);
						}else if(accountCount != 0){
							Message msg = new Message();
							msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
							msg.obj = JaldaNixSGLoginCenterTwice.dialog;
							JaldaNix.LemonGameHandler.sendMessage(msg);
						}
					}
					try{
						// data must be JSON holding user_id and sign; if either is missing, the
						// catch below runs, the static login fields keep their old values and no
						// account is written, yet the listener still gets code 0.
						JSONObject json_data = new JSONObject(data);
	        			String userid = json_data.getString("user_id");
	        			String token = json_data.getString("sign");
	        			JaldaNix.LOGIN_AUTH_USERID = userid;
	        			JaldaNix.LOGIN_AUTH_TOKEN = token;
	        			JaldaNix.LOGIN_AUTH_DATA = data;
						//保存账号到本地数据库
						if(JaldaNix.db.isLemonAccountMissing(userid)){
							JaldaNix.db.insert_lemonaccount_pwd("facebook", nick_name, user_id, access_token, userid);
						}else if(!JaldaNix.db.isLemonAccountMissing(userid)){
							JaldaNix.db.updateLemonData("facebook", nick_name, user_id, access_token, userid);
						}
	        			//处理第二个界面的登录用户表的数据
	        			Cursor twice = JaldaNix.db.select_lemonaccountTwice();
	        			int twiceCount = twice.getCount();
	        			twice.close();
	        			// The second-screen table gets an insert only when it is empty; otherwise
	        			// updateLemonDataTwice overwrites it.
	        			if(twiceCount == 0){
	        				JaldaNix.db.insert_lemonaccount_pwdTwice("facebook", nick_name, user_id, access_token, userid);
	        			}else{
	        				JaldaNix.db.updateLemonDataTwice("facebook", nick_name, user_id, access_token, userid);
	        			}
					}catch(Exception e){
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						JaldaNixExceptionUtil.handle(e);
					}
					//利用Adjust开始统计玩家信息
					JaldaNixADFunction.AdjustLogin();
				}
				// The listener is always called last, for success and failure codes alike.
				facebook_listener.onComplete("facebook", code, message, data);
			}
		});
	}

	/**
	 * 重写WebViewClient用于接收登录返回的code
	 */
	private class TYWebViewClient extends WebViewClient {

		/**
		 * Returning false lets the WebView load every URL itself, so redirects reach
		 * onPageStarted, where the callback is detected.
		 */
		public boolean shouldOverrideUrlLoading(WebView view ,  String url){ 

			return false; 
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog and reports -1.
			JaldaNixSGFaceBookHttpAuthorizationObject.this.dismiss();
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			IfacebookLoginListener.onComplete("facebook", -1, "Network error.","");
		}

		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			// Every page start shows a progress dialog on the host activity; onPageFinished hides
			// it.
			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(hostActivity);
			// The callback is matched by prefix: for "<callback>?code=abc", code becomes "abc",
			// while a redirect without code sends its error parameter to the listener with code 1.
			if (url.startsWith(JaldaNixAdstrack.callbackurl_fb)) {
				view.cancelLongPress();
				// Stopping the load keeps the WebView from fetching the callback page itself.
				view.stopLoading();
				Uri urls = Uri.parse(url);
				final String code = urls.getQueryParameter("code");
				SGLog.e(JaldaNixHttpConstant.fb_ACCESS_TOKEN);
				// The dialog closes before the token exchange; later progress is shown only on
				// hostActivity.
				JaldaNixSGFaceBookHttpAuthorizationObject.this.dismiss();
				// The token exchange runs on a new thread because HttpsPost blocks until the
				// response arrives.
				new Thread() {
					public void run() {
						if(code!=null){
							JaldaNixProgressDialogUtil.getInstance().startProgressDialog(hostActivity);
							Bundle parameters1 = new Bundle();
							parameters1.putString("client_id", JaldaNixAdstrack.AppId_fb);
							parameters1.putString("redirect_uri", JaldaNixAdstrack.callbackurl_fb);
							parameters1.putString("client_secret", JaldaNixAdstrack.APPSecret_fb);
							// The code is appended after the encoded parameters as it came from
							// the redirect.
							String urlString = JaldaNixHttpConstant.fb_ACCESS_TOKEN+JaldaNixUtil.encodeUrl(parameters1)
									+"&code="+code;
							// 发送第一次请求，获取---- access_token
							String accessJson = StarGameHttpsUtil.HttpsPost(urlString, "");
							// 设置好获取到的access_token，获取使用者的信息
							if(!TextUtils.isEmpty(accessJson)){
								SGLog.e("登录请求结果已返回");
								// The response is read as form pairs, keeping the value of the
								// first: "access_token=XYZ&expires=60" splits into
								// "access_token=XYZ", then into ["access_token","XYZ"], so
								// access_token[1] is "XYZ"; the key name itself is never checked.
								String [] pairs = accessJson.split("&");
								final String [] access_token = pairs[0].split("=");
								if(access_token.length < 2){
									// not "access_token=...": an error body or another format
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									IfacebookLoginListener.onComplete("facebook", -1, accessJson, "");
									return;
								}
								Bundle parameters = new Bundle();
								parameters.putString("access_token", access_token[1]);
								// 发送第二个请求，获取用户的信息
								JaldaNixProgressDialogUtil.getInstance().startProgressDialog(hostActivity);
								// The user's details are fetched by GET with the token as the only
								// parameter; the reply must be JSON holding id and name.
								JaldaNix.asyncRequestWithoutTicket(JaldaNixHttpConstant.fb_user, parameters,"GET", new JaldaNix.IRequestWithoutTicketListener() {

									@Override
									public void onMalformedURLException(MalformedURLException ex) {

										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										IfacebookLoginListener.onComplete("facebook", -4, ex.getMessage(), "");
									}

									@Override
									public void onIOException(IOException ex) {

										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										IfacebookLoginListener.onComplete("facebook", -2, ex.getMessage(), "");
									}

									@Override
									public void onFileNotFoundException(FileNotFoundException ex) {

										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										IfacebookLoginListener.onComplete("facebook", -3, ex.getMessage(), "");
									}

									@Override
									public void onComplete(String response) {

										SGLog.i(response);
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										try{
											JSONObject json=new JSONObject(response);
											String id = json.getString("id");
											
											// Set before FaceBook_autoRegist runs, since that
											// method's database writes read this static field.
											nick_name = json.getString("name");
											
											// The same token and listener go on to registration,
											// so the caller's final result comes from
											// FaceBook_autoRegist.
											FaceBook_autoRegist(hostActivity, id,access_token[1],IfacebookLoginListener);
										}catch(Exception e){
											JaldaNixExceptionUtil.handle(e);
											// A reply without id or name, or one that isn't JSON,
											// is reported as -5.
											IfacebookLoginListener.onComplete("facebook", -5, e.getMessage(), "");
										}
									}
								});
							}else{
								JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
								IfacebookLoginListener.onComplete("facebook", -1, "Network error.", "");
							}
						}else{
							// no code: the user denied the permissions
							JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
							IfacebookLoginListener.onComplete("facebook", 1, urls.getQueryParameter("error"), "");
						}
					}
				}.start();
			}
		}

		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			// Turns on automatic image loading once a page has finished if it is off.
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			// Reveals the WebView, hidden since setUpWebView, once the first page is ready.
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A page with a certificate error is not loaded; no listener call happens here, so the
			// dialog stays open.
			handler.cancel(); 
		}
	}
}
