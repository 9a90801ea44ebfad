/*
 * Shows an email sign-up dialog and, depending on the use type, either registers a new email
 * account or binds an email and password to the current guest, "facebook" or "googleplus" person.
 * EmailMain builds the views through initViews, posts the dialog to JaldaNix.LemonGameHandler to
 * be shown, and wires the buttons. The submit button checks the input, then sends one request to
 * register, or two chained requests to bind. After a success it stores the account locally and
 * reports the result through the login center listener. Views live in static fields, so only one
 * email dialog exists at a time and each call rewires it.
 */
package com.jaldanix.stargamelogin.login.emailRegist;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds no instance state: every field is static and is overwritten by each EmailMain call, so the
 * listeners always act on the views from the most recent initViews.
 */
public class JaldaNixSGEmailMain {
	/**
	 * Public so other screens can post it to the handler for showing or dismissing. It is reused
	 * across calls as long as it was built on the same context.
	 */
	public static Dialog dialog_email_regist;
	static Button sgregistsubmit, sgregistback;
	static EditText email, Password, re_Password;
	static Button phone_regist_btn, phone_regist_tv;

	/**
	 * Must run before any listener is attached, because it assigns every static view field that
	 * EmailMain then dereferences. Layout, ids and the dialog style are looked up by name at
	 * runtime, so renaming a resource breaks it without a compile error.
	 */
	private static void initViews(final Context context, int useType) {
		
		// Create dialog
		if (dialog_email_regist == null
				|| ((ContextWrapper) dialog_email_regist.getContext()).getBaseContext() != context) {
			// Builds the dialog only when there is none yet or it belongs to another context. A
			// dialog built with a theme wraps the given context, which is why the check compares
			// the base context and not the dialog's context itself.
			dialog_email_regist = new Dialog(
					context,
					context.getResources()
							.getIdentifier(
									"Translucent_NoTitle",
									"style",
									context.getPackageName()));
		}
		// The back key cannot close the dialog, so leaving it depends on the back and phone
		// buttons, which post a dismiss.
		dialog_email_regist.setCancelable(false);
		// Setting the content view on every call inflates fresh views, even on a reused dialog.
		// The finds below therefore return new widgets with no listeners left over from earlier
		// calls.
		dialog_email_regist.setContentView(StarGameRhelper
				.getLayoutResIDByName(context, "sg_layout_register_email"));
		email = (EditText) dialog_email_regist.findViewById(StarGameRhelper
				.getIdResIDByName(context, "email"));
		
		Password = (EditText) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(
						context, "Password"));

		
		re_Password = (EditText) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(
						context, "re_Password"));
		// Sets the password fields to a sans-serif face explicitly, so they render in the same
		// font as the email field.
		Password.setTypeface(Typeface.SANS_SERIF);
		re_Password.setTypeface(Typeface.SANS_SERIF);

		
		sgregistsubmit = (Button) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(
						context, "sgregistsubmit"));
		phone_regist_btn = (Button) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(
						context, "phone_regist_btn"));
		phone_regist_tv = (Button) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(
						context, "phone_regist_tv"));
		sgregistback = (Button) dialog_email_regist
				.findViewById(StarGameRhelper.getIdResIDByName(
						context, "sgregistback"));
		
		
		// Only phone_regist_tv gets a localized label here. phone_regist_btn keeps whatever text
		// the layout gives it.
		phone_regist_tv
				.setText(JaldaNixSGLanguageManage.LemonGameLanguagephoneRegistBtn(context));
		
		// Any useType other than useBindType gets the register label, but submit sends a request
		// only for useRegistType or useBindType.
		if (useType == JaldaNixSGMobileMain.useBindType) {
			// Use for bind
			JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context, sgregistsubmit);
		} else {
			// Use for regist
			JaldaNixSGLanguageManage.LemonGameLanguageEmailRegistBtn(context, sgregistsubmit);
		}

		
		email.setHint(JaldaNixSGLanguageManage.LemonGameLanguageEmail(context));
		Password.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobilePwd(context));
		re_Password
				.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobileRePwd(context));

		
	}

	/**
	 * person is read only in bind mode, where its type picks the first-step parameters, so it must
	 * be non-null there. In register mode it may be anything.
	 */
	public static void EmailMain(final Context context,
			final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener,
			final int useType, final JaldaNixPerson person) {
		// This has to come first: the message below and all listeners use the fields it fills.
		initViews(context, useType);

		// Showing goes through the shared handler instead of calling show() here, so the dialog is
		// shown on that handler's looper thread.
		Message msg = new Message();
		msg.what = JaldaNixHandlerMessageNum.dialogShow;
		msg.obj = dialog_email_regist;
		JaldaNix.LemonGameHandler.sendMessage(msg);
		
		// Change other regist way
		phone_regist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to phone registration dismisses this dialog and shows
				// JaldaNixSGMobileMain.dialog_phone_regist. That dialog is never built in this
				// class, so it must already exist.
				Message msg2 = new Message();
				msg2.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg2.obj = dialog_email_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg2);
				Message msg3 = new Message();
				msg3.what = JaldaNixHandlerMessageNum.dialogShow;
				msg3.obj = JaldaNixSGMobileMain.dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg3);
			}
		});
		// Same dismiss-then-show-phone sequence as phone_regist_btn.
		phone_regist_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismiss my dialog
				Message msg2 = new Message();
				msg2.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg2.obj = dialog_email_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg2);
				Message msg3 = new Message();
				msg3.what = JaldaNixHandlerMessageNum.dialogShow;
				msg3.obj = JaldaNixSGMobileMain.dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg3);
			}
		});
		// Back does not return to a caller-chosen screen. It always dismisses this dialog and
		// shows the phone registration dialog.
		sgregistback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss my dialog
				Message msg2 = new Message();
				msg2.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg2.obj = dialog_email_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg2);
				Message msg3 = new Message();
				msg3.what = JaldaNixHandlerMessageNum.dialogShow;
				msg3.obj = JaldaNixSGMobileMain.dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg3);
			}
		});
		sgregistsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String eamilText = email.getText().toString(); // 获取注册
																		// email
				final String pwdText = Password.getText().toString(); // 获取注册密码
				final String rePwdText = re_Password.getText().toString(); // 获取确认密码
				// The checks run in a fixed order and only the first failure is toasted. For
				// example, email "a" with passwords "x" and "y" shows the mismatch message, not
				// the bad-email message, because the format check comes last.
				if (TextUtils.isEmpty(eamilText)) // judge if is null
				{
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper
							.getStringResIDByName(context, "email_is_null")));

				} else if (TextUtils.isEmpty(pwdText)
						|| TextUtils.isEmpty(rePwdText)) // judge if is null
				{
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper
							.getStringResIDByName(context, "mobile_pwd_is_null")));
					
				} else if (!pwdText.equals(rePwdText)) {

					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper
							.getStringResIDByName(
									context,
									"mobile_pwd_is_not_equal")));
				} else if (!JaldaNixDeviceUtil.isEmail(eamilText)) {
					// Reached only when both passwords are non-empty and equal, so pwdText and
					// rePwdText hold the same value from here on.
					JaldaNixMyToast.showMessage(context,
							JaldaNixSGLanguageManage
									.LemonGameLanguageManageEmailIsError(context));
				} else {
					
					
					// Started before either request. Every network callback below stops it, so no
					// branch leaves it spinning.
					JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
					
					if (useType == JaldaNixSGMobileMain.useRegistType) {
						// regist
						Bundle parameters = new Bundle();
						// The email itself is sent as the username; the server's reply supplies
						// the user_name that is stored locally.
						parameters.putString("username", eamilText);
						parameters.putString("password", pwdText);
						parameters.putString("mob_id",
								JaldaNixDeviceUtil.getMobID(context));
						parameters.putString("udid",
								JaldaNixDeviceUtil.getLocalDeviceId(context));
						parameters.putString("udid2", JaldaNix.LMGooggleID);
						parameters.putString("type", "email");
						parameters.putString("cpsid", JaldaNix.UNION_ID);
						parameters.putString("ip",
								JaldaNixDeviceUtil.getLocalIpAddress());
						parameters.putString("product_id", JaldaNix.GAME_ID);
						parameters.putString("game_code", JaldaNix.GAMECODE);
						parameters.putString("type", "email");
						parameters.putString("androidID",
								JaldaNixDeviceUtil.getLocalAndroidId(context));
						parameters.putString("mac",
								JaldaNixDeviceUtil.getLocalMacAddress(context));
						parameters.putString("SDKVersion", "Android1.1.1");
						parameters.putString("clientVersion", JaldaNix.ClientVersion);
						parameters.putString("user_lang", JaldaNix.User_Lang);
						parameters.putString("domain", JaldaNixURLMessage.domain_P);
						// In register mode, transport failures are reported as "regist" with fixed
						// codes: -4 for a malformed URL, -2 for an I/O error and -3 for a missing
						// file.
						JaldaNix.asyncRequest(JaldaNixURLMessage.API_REGIST_URL,
								parameters, "POST",
								new JaldaNix.IRequestListener() {

									@Override
									public void onMalformedURLException(
											MalformedURLException e) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										
										lemonloginCenterListener.onComplete(
												"regist", -4, e.getMessage(),
												"");
									}

									@Override
									public void onIOException(IOException e) {

										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										
										lemonloginCenterListener.onComplete(
												"regist", -2, e.getMessage(),
												"");
									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException e) {

										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										
										lemonloginCenterListener.onComplete(
												"regist", -3, e.getMessage(),
												"");
									}

									@Override
									public void onComplete(int code,
											String message, String data) {
										// A non-zero server code only shows the server message and
										// leaves the dialog open for another try; the listener is
										// not called in that case.
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										
										if (code != 0)
											JaldaNixMyToast
													.showMessage(context,message);
										else {

											// Dismiss dialog
											Message msg2 = new Message();
											// On success the dialog is dismissed before the reply
											// is parsed, so it closes even if parsing fails.
											msg2.what = JaldaNixHandlerMessageNum.dialogDismiss;
											msg2.obj = dialog_email_regist;
											JaldaNix.LemonGameHandler.sendMessage(msg2);

											// Reports the registration to the ad tracking helpers
											// with the game and union ids; this happens only on
											// code 0.
											JaldaNixAdstrack.get_adsTrack(context,
													JaldaNix.GAME_ID, JaldaNix.UNION_ID,
													JaldaNix.ActionNameRegist);
											JaldaNixADFunction.AdjustLogin(); // 统计回传

											// A missing user_id, sign or user_name throws here.
											// The exception is only logged, and the listener below
											// is still called with code 0.
											try {
												JSONObject jsonObject = JaldaNixUtil
														.parseJson(data);

												String userid = jsonObject
														.getString("user_id");
												String token = jsonObject
														.getString("sign");
												String userName = jsonObject
														.getString("user_name");

												// Sets the shared login state that the rest of the
												// SDK reads. Only the register path also stores the
												// raw reply in LOGIN_AUTH_DATA.
												JaldaNix.LOGIN_AUTH_USERID = userid;
												JaldaNix.LOGIN_AUTH_TOKEN = token;
												JaldaNix.LOGIN_AUTH_DATA = data;
												// Inserts or updates the account keyed by user id,
												// storing the email as account name and the plain
												// password.
												if (JaldaNix.db.isLemonAccountMissing(userid)) {
													JaldaNix.db.insert_lemonaccount_pwd(
															"lemon", userName,
															eamilText, pwdText,
															userid);
												} else if (!JaldaNix.db
														.isLemonAccountMissing(userid)) {

													JaldaNix.db.updateLemonData(
															"lemon", userName,
															eamilText, pwdText,
															userid);

												}

												// The second store is chosen by whether
												// select_lemonaccountTwice returns any row, not by
												// user id: with one row present, it is updated with
												// this account. The cursor is closed only when no
												// exception is thrown first.
												Cursor c = JaldaNix.db.select_lemonaccountTwice();
												if (c.getCount() == 0) {
													JaldaNix.db.insert_lemonaccount_pwdTwice(
															"lemon", userName,
															eamilText, pwdText,
															userid);
												} else {
													JaldaNix.db.updateLemonDataTwice(
															"lemon", userName,
															eamilText, pwdText,
															userid);
												}
												c.close();

											} catch (Exception e) {
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
												
												SGLog.e("Parse Json error:"
														+ e.getMessage());
											}

											
											
											// Passes through the server's code, message and raw
											// data unchanged.
											lemonloginCenterListener
													.onComplete("regist", code,
															message, data);
										}
									}
								});
					} else if (useType == JaldaNixSGMobileMain.useBindType) {
						// bind
						Bundle parameters = new Bundle();
						// Bind, step one: these shared device and game fields go to the
						// fast-register URL. The branches below add the identity and the signature
						// for the person's type.
						parameters.putString("udid",
								JaldaNixDeviceUtil.getLocalDeviceId(context));
						parameters.putString("udid2", JaldaNix.LMGooggleID);
						parameters.putString("androidID",
								JaldaNixDeviceUtil.getLocalAndroidId(context));
						parameters.putString("mac",
								JaldaNixDeviceUtil.getLocalMacAddress(context));
						parameters.putString("SDKVersion", "Android1.1.1");
						parameters.putString("clientVersion", JaldaNix.ClientVersion);
						parameters.putString("product_id", JaldaNix.GAME_ID);
						parameters.putString("cpsid", JaldaNix.UNION_ID);
						parameters.putString("ip",
								JaldaNixDeviceUtil.getLocalIpAddress());
						parameters.putString("game_code", JaldaNix.GAMECODE);
						parameters.putString("domain", JaldaNixURLMessage.domain_P);
						parameters.putString("user_lang", JaldaNix.User_Lang);
						
						// 游客
				        if (person.getType().equals("guest")) {
							// For a guest, mob_id is the device mob id and sign is md5 of mobID +
							// GAMECODE + KEY. A type other than the three handled adds no mob_id
							// or sign at all.
							String mobID=JaldaNixDeviceUtil.getMobID(context);
							
							parameters.putString("mob_id",JaldaNixDeviceUtil.getMobID(context));
							
							parameters.putString("sign", JaldaNixUtil.md5(mobID + JaldaNix.GAMECODE
									+ JaldaNixURLMessage.KEY));
				        } 
				        // facebook
				        else if (person.getType().equals("facebook")) {
				        	   // For "facebook", the stored open id stands in for the device id,
				        	   // and the person's pwd is sent as the access token. The sign is
				        	   // built the same way with the open id.
				        	   parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId);
				               parameters.putString("expand_mark", "facebook");
				               parameters.putString("access_token",person.getPwd());
								parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.db_openId
										+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));

		
				        } 
				        // google
				        else if (person.getType().equals("googleplus")) {
				        	 // Same as the "facebook" branch, but tagged "googleplus".
				        	 parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId);
				        	 parameters.putString("expand_mark", "googleplus");
				        	 parameters.putString("access_token",person.getPwd());
				        	 parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.db_openId
										+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
				        	 
				        }
						
						// 第一步注册账号
						JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST",
								new JaldaNix.IRequestListener() {
									@Override
									public void onComplete(int code,
											String message, String data) {
										// Step one's code is not checked here. The next request is
										// attempted whenever the reply holds user_id and sign;
										// otherwise the catch below reports a failure.
										String userid;
										String token;
										JSONObject data_json;
										try {
											data_json = JaldaNixUtil
													.parseJson(data);
											userid = data_json
													.getString("user_id");
											token = data_json
													.getString("sign");
											
											 // 第二步绑定账号
											Bundle params = new Bundle();
											params.putString("ip",
													JaldaNixDeviceUtil.getLocalIpAddress());
											
											
											// Step two identifies the account by the open id plus
											// a provider suffix; for example, open id "123"
											// becomes "123@facebook" or "123@google". Note that
											// "googleplus" maps to "@google". Guests fall through
											// to the device mob id.
											if (person.getType().equals("facebook")) {
												params.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId+"@facebook");	

											} else if (person.getType().equals(
													"googleplus")) {
												params.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId+"@google");	


											} else {
												params.putString("mob_id",JaldaNixDeviceUtil.getMobID(context));												
											}
											
											// The sign returned by step one is sent both as sign
											// and as access_token for the bind request.
											params.putString("sign", token);
											params.putString(
													"udid",
													JaldaNixDeviceUtil.getLocalDeviceId(context));
											params.putString("username", eamilText);
											params.putString("email", eamilText);
											params.putString("type", "email");
											params.putString("password", pwdText);
											params.putString("user_lang", JaldaNix.User_Lang);
											params.putString("access_token",
													token);
											// Sent as an int: a non-numeric user_id throws
											// NumberFormatException, which the outer catch reports
											// instead of sending step two.
											params.putInt("user_id",
													Integer.parseInt(userid));
											params.putString("udid2", JaldaNix.LMGooggleID);
											params.putString("product_id", JaldaNix.GAME_ID);
											params.putString("cpsid", JaldaNix.UNION_ID);
											params.putString("game_code", JaldaNix.GAMECODE);
											params.putString(
													"androidID",
													JaldaNixDeviceUtil
															.getLocalAndroidId(context));
											params.putString("mac",
													JaldaNixDeviceUtil
															.getLocalMacAddress(context));
											params.putString("SDKVersion",
													"Android1.1.1");
											params.putString("clientVersion",
													JaldaNix.ClientVersion);
											params.putString("user_lang", JaldaNix.User_Lang);
											params.putString("domain", JaldaNixURLMessage.domain_P);
											// 账号表登录
											JaldaNix.asyncRequest(
													JaldaNixURLMessage.BIND_ACCOUNT_FastLogin,
													params, "POST",
													new JaldaNix.IRequestListener() {

														// Step two reply. Bind results are reported to the
														// listener as "login", not "regist".
														@Override
														public void onComplete(
																int code,
																String message,
																String data) {

															JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
															// On success the dialog is dismissed and a
															// NoticeShow message carrying the context is posted.
															// On failure the dialog stays open and the server
															// message is toasted.
															if (code == 0) {
																// 统计码AdJust调用
																JaldaNixADFunction.AdjustLogin();
																// dismiss dialog
																Message msg2 = new Message();
																msg2.what = JaldaNixHandlerMessageNum.dialogDismiss;
																msg2.obj = dialog_email_regist;
																JaldaNix.LemonGameHandler
																		.sendMessage(msg2);
																Message msgLN = new Message();
																msgLN.what = JaldaNixHandlerMessageNum.NoticeShow;
																msgLN.obj = context;
																JaldaNix.LemonGameHandler.sendMessage(msgLN);
															} else {
																JaldaNixMyToast
																		.showMessage(
																				context,
																				message);
															}
															
															// Parsing and local storage run for both success and
															// failure codes. Any exception is only logged, and
															// the listener is still called afterwards with the
															// server's code.
															try {
																JSONObject jsonObject = JaldaNixUtil
																		.parseJson(data);
																String userid = jsonObject
																		.getString("user_id");
																String token = jsonObject
																		.getString("sign");
																String userName = jsonObject
																		.getString("user_name");

																JaldaNix.LOGIN_AUTH_USERID = userid;
																JaldaNix.LOGIN_AUTH_TOKEN = token;
																// Same two-store update as registration, but
																// rePwdText is stored, which equals pwdText after
																// validation. LOGIN_AUTH_DATA is not set on this
																// path.
																if (JaldaNix.db.isLemonAccountMissing(userid)) {
																	JaldaNix.db.insert_lemonaccount_pwd(
																			"lemon",
																			userName,
																			eamilText,
																			rePwdText,
																			userid);
																} else if (!JaldaNix.db
																		.isLemonAccountMissing(userid)) {

																	JaldaNix.db.updateLemonData(
																			"lemon",
																			userName,
																			eamilText,
																			rePwdText,
																			userid);

																}

																Cursor c = JaldaNix.db.select_lemonaccountTwice();
																if (c.getCount() == 0) {
																	JaldaNix.db.insert_lemonaccount_pwdTwice(
																			"lemon",
																			userName,
																			eamilText,
																			rePwdText,
																			userid);
																} else {
																	JaldaNix.db.updateLemonDataTwice(
																			"lemon",
																			userName,
																			eamilText,
																			rePwdText,
																			userid);
																}
																c.close();

															} catch (Exception e) {
																JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

																SGLog.e("Parse Json error:"
																		+ e.getMessage());
															}

															// Always called once for step two, whatever the
															// code, after local storage has been attempted.
															lemonloginCenterListener
																	.onComplete(
																			"login",
																			code,
																			message,
																			data);

														}

														@Override
														public void onIOException(
																IOException e) {
															JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

															// Step two transport failures use the same -2, -3
															// and -4 codes as the other requests, tagged
															// "login".
															lemonloginCenterListener
																	.onComplete(
																			"login",
																			-2,
																			e.getMessage(),
																			"");

														}

														@Override
														public void onFileNotFoundException(
																FileNotFoundException e) {
															JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

															lemonloginCenterListener
																	.onComplete(
																			"login",
																			-3,
																			e.getMessage(),
																			"");

														}

														@Override
														public void onMalformedURLException(
																MalformedURLException e) {

															JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();

															lemonloginCenterListener
																	.onComplete(
																			"login",
																			-4,
																			e.getMessage(),
																			"");
														}

													});
												
												
												
										} catch (Exception e) {
											// Covers a step-one reply that cannot be parsed, or an
											// error while building step two. The progress dialog
											// is stopped and the server message toasted.
											JaldaNixExceptionUtil.handle(e);
											JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
											JaldaNixMyToast.showMessage(context, message);
											// Keeps a non-zero server code as is; for example,
											// code 7 is reported as 7. A code of 0 whose data
											// failed to parse is reported as -1, so the caller
											// never sees success without a bound account.
											lemonloginCenterListener.onComplete("login",
													code != 0 ? code : -1, message, data);
										}

									}

									@Override
									public void onIOException(IOException e) {
										// Step one transport failures report "login" with -2, -3
										// or -4 and never reach step two.
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -2,
												e.getMessage(), "");
									}

									@Override
									public void onFileNotFoundException(
											FileNotFoundException e) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -3,
												e.getMessage(), "");
									}

									@Override
									public void onMalformedURLException(
											MalformedURLException e) {
										JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
										lemonloginCenterListener.onComplete("login", -4,
												e.getMessage(), "");
									}
								});
					}

				}
			}
		});
	}

}
