/*
 * Shows the account login dialog and wires its buttons to the game's login flows. The static
 * dialog_login is reused while it still belongs to the caller's context; showing and dismissing go
 * through messages posted to JaldaNix.LemonGameHandler rather than direct calls. Submitting posts
 * the credentials plus device and game identifiers via JaldaNix.asyncRequest, and the callback
 * records the returned user id and sign in JaldaNix's static fields. It then saves the credentials
 * into two local account tables and reports every outcome to the supplied listener. The back
 * button dismisses the dialog and routes either to the first-time login center or to the already
 * built second-time dialog, depending on stored accounts.
 */
package com.jaldanix.stargamelogin.login.loginlayout;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.resource.StarGameRhelper;
import com.common.utils.JaldaNixDeviceUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenter;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class JaldaNixSGLogin {
	/**
	 * Shared across calls so a later call can reuse the same Dialog instead of building a new one
	 * each time.
	 */
	static Dialog dialog_login;// 登录弹窗
	static View rootViewLogin;

	/**
	 * 柠檬跟账号登陆中心
	 */
	public static void LemonGameLemonlogin(final Context context,
			final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
		// 弹框
		if (dialog_login == null
				|| ((ContextWrapper) dialog_login.getContext()).getBaseContext() != context) {
			// A new dialog is built when none exists yet or when the old one's base context is not
			// the context passed in, so a dialog tied to an earlier screen is not reused. The
			// style is looked up by name at runtime.
			dialog_login = new Dialog(context, context.getResources()
					.getIdentifier("Translucent_NoTitle", "style",
							context.getPackageName()));
		}
		// Not cancelable, so the system back key cannot close it; leaving goes through the back
		// button or a successful login.
		dialog_login.setCancelable(false);
		// Set on every call, even for a reused dialog, so the views found below and the listeners
		// attached to them are fresh each time.
		dialog_login.setContentView(StarGameRhelper.getLayoutResIDByName(
				context, "sg_skinlayout_login"));
		// Showing is posted to the handler, so the dialog appears when the handler processes the
		// message; the view lookups below do not depend on that, only on setContentView.
		Message msgShow = new Message();
		msgShow.what = JaldaNixHandlerMessageNum.dialogShow;
		msgShow.obj = dialog_login;
		JaldaNix.LemonGameHandler.sendMessage(msgShow);
		final EditText edtAccount = (EditText) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonloginaccount"));
		final EditText edtPassword = (EditText) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonloginpassword"));
		edtPassword.setTypeface(Typeface.SANS_SERIF);
		Button loginsubmit = (Button) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonloginsubmit"));
		Button lemonloginback = (Button)dialog_login.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonloginback"));
		Button fb = (Button) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context,"lemonfacebooklogin"));
		Button google = (Button) dialog_login
				.findViewById(StarGameRhelper.getIdResIDByName(context,"lemongooglelogin"));
		Button findpwd = (Button)dialog_login.findViewById(StarGameRhelper.getIdResIDByName(context, "findpwd"));
		loginsubmit.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageLoginEnterGame(context));
		edtAccount.setHint(JaldaNixSGLanguageManage
				.LemonGameLanguageManageInputName(context));
		edtPassword.setHint(JaldaNixSGLanguageManage
				.LemonGameLanguageManageInputPwd(context));

		// 忘记密码
		findpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			      // Starts the password recovery screen from the same context and leaves this
			      // dialog in place.
			      Intent intent = new Intent(context,JaldaNixForgetPwdObject.class);
			      context.startActivity(intent);
			}
		});

		// FaceBook按钮
		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner is started here, but this method never stops it on these paths; the
				// third-party login call is handed the same listener.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
						context);
				// 调用介入FaceBook登陆
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context,
						lemonloginCenterListener);
			}
		});

		// GooglePlus按钮
		google.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
						context);
				// 调用介入GooglePlua登陆
				JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context,
						lemonloginCenterListener);
			}
		});
		
		// 返回按钮
		lemonloginback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then decides where to go from how many rows the local account
				// table returns.
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_login;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				Cursor c = JaldaNix.db.select_lemonaccount();
				// With no stored account the first-time login center is opened. Otherwise the
				// existing second-time dialog is shown again by message, and the else-if test is
				// just the negation of this one.
				if(c.getCount()==0)
				{
					// 执行登录跟账号中心
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,
							JaldaNixSGLoginCenter.ilemonLoginCenterListener);
				}
				else if(c.getCount()!=0)
				{
					Message msgTwice = new Message();
					msgTwice.what = JaldaNixHandlerMessageNum.dialogShow;
					msgTwice.obj = JaldaNixSGLoginCenterTwice.dialog;
					JaldaNix.LemonGameHandler.sendMessage(msgTwice);
				}
				// Closed after either branch, once the row count is no longer needed.
				c.close();

			}
		});

		// 登录游戏
		loginsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so an input of only spaces counts as empty and leads to
				// the toast in the final else branch. The trimmed password is also what gets sent
				// and stored.
				final String username = edtAccount.getText().toString().trim();
				final String userpwd = edtPassword.getText().toString().trim();
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpwd)) {
					JaldaNixProgressDialogUtil.getInstance()
							.startProgressDialog(context);
					// Request fields: the credentials, device identifiers, game and channel ids,
					// client version and language, all sent by POST to the login URL.
					Bundle parameters = new Bundle();
					parameters.putString("username", username);
					parameters.putString("password", userpwd);
					parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(context));
					parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID",JaldaNixDeviceUtil.getLocalAndroidId(context));
					parameters.putString("mac",JaldaNixDeviceUtil.getLocalMacAddress(context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					JaldaNix.asyncRequest(
							JaldaNixURLMessage.API_LOGIN_URL,
							parameters,
							"POST",
							new JaldaNix.IRequestListener() {

								@Override
								public void onComplete(int code, String message,
										String data) {
									// Stopped first, whatever the result code, so the spinner
									// never outlives the response.
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();

									// Code 0 means success: the login dialog is dismissed and a
									// NoticeShow message carrying the context is posted. Any other
									// code only shows the server message and keeps the dialog
									// open.
									if (code == 0) {
										//Adjust游戏进入跟账号登录
										JaldaNixADFunction.AdjustLogin();
										// 登陆成功删除dialog
										Message msg = new Message();
										msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
										msg.obj = dialog_login;
										JaldaNix.LemonGameHandler.sendMessage(msg);
										// 发送一个消息，在末尾显示中心的按钮
										Message noticeMsg = new Message();
										noticeMsg.what = JaldaNixHandlerMessageNum.NoticeShow;
										noticeMsg.obj = context;
										JaldaNix.LemonGameHandler.sendMessage(noticeMsg);
									} else {
										JaldaNixMyToast
												.showMessage(context, message);
									}

									// Parsing runs for every code, not only 0. If data lacks
									// user_id or sign, getString throws, the catch logs it, and
									// nothing is stored. The listener below is still called either
									// way.
									String userid, token;
									try {
										JSONObject jsonObject = JaldaNixUtil
												.parseJson(data);

										userid = jsonObject
												.getString("user_id");
										token = jsonObject.getString("sign");
										JaldaNix.LOGIN_AUTH_USERID = userid;
										JaldaNix.LOGIN_AUTH_TOKEN = token;
										JaldaNix.LOGIN_AUTH_DATA = data;
										
										// 添加跟账号用户名密码到数据库
										//查询本地数据库里是否有这个UserID
										if(JaldaNix.db.isLemonAccountMissing(userid)){
											JaldaNix.db.insert_lemonaccount_pwd("lemon", username, username, userpwd,userid);
										}else if(!JaldaNix.db.isLemonAccountMissing(userid)){
											JaldaNix.db.updateLemonData("lemon", username, username, userpwd,userid);
										}
										// The second table is filled the same way, keyed on row
										// count instead of user id: it is inserted into when empty
										// and updated otherwise.
										Cursor c = JaldaNix.db.select_lemonaccountTwice();
										if(c.getCount()==0)
										{
											//数据库为空，插入数据
											JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", username, username, userpwd,userid);
										}
										else
										{
											//已存在数据，更新跟账号
											JaldaNix.db.updateLemonDataTwice("lemon", username, username, userpwd,userid);
										}
										c.close();

									} catch (Exception e) {
										JaldaNixProgressDialogUtil.getInstance()
												.stopProgressDialog();
										SGLog.e("Parse Json error:"
												+ e.getMessage());
									}

									// The listener always gets the server's raw code, message and
									// data, on success, on server error, and after a parse
									// failure.
									lemonloginCenterListener.onComplete(
											"login", code, message, data);

								}

								@Override
								public void onIOException(IOException ex) {
									// Transport failures never reach onComplete above. They map to
									// fixed negative codes: -2 for I/O, -3 for file not found and
									// -4 for a malformed URL, each with empty data and with the
									// dialog left open.
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"login", -2, ex.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException ex) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"login", -3, ex.getMessage(), "");
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException ex) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"login", -4, ex.getMessage(), "");
								}
							});

				} else {
					JaldaNixMyToast.showMessage(context,
							JaldaNixSGLanguageManage
									.LemonGameLanguageManageAccountIsNull(context));
				}

			}
		});
	}

}
