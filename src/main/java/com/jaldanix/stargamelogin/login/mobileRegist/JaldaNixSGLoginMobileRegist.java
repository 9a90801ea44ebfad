/*
 * Shows a dialog where the user enters an SMS verification code and a password twice for a phone
 * number chosen earlier, then either registers a new phone account or binds the phone to the
 * current guest, Facebook or Google+ account. loginMobileRegist calls initViews to build the
 * dialog and fill the static view fields, posts the dialog to the shared JaldaNix handler, and
 * attaches all click listeners to those fields. The resend button starts a 60-second countdown and
 * asks the server for a code. A successful server reply writes the account into both local db
 * tables and reports to the caller's listener. IOException, FileNotFoundException and
 * MalformedURLException are reported to the listener as codes -2, -3 and -4.
 */
package com.jaldanix.stargamelogin.login.mobileRegist;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jaldanix.android.JaldaNix.ILemonLoginCenterListener;
import com.jaldanix.android.JaldaNix.IRequestListener;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds no state besides the static view references below, which every call to loginMobileRegist
 * overwrites, so the listeners always act on the newest dialog.
 */
public class JaldaNixSGLoginMobileRegist {
	// 注册手机页面
	private static Button sgregistback;
	/**
	 * Read by the click handler and by the CountDownTimer, which rewrites its label and enabled
	 * state once a second.
	 */
	private static Button countdownBtn;
	private static Button sgregistsubmit;
	private static Button fb;
	private static Button google;
	/**
	 * Kept between calls and reused when it was built on the same base context; shown and
	 * dismissed only through messages to LemonGameHandler.
	 */
	static Dialog dialog_Mobileregist;
	/**
	 * The submit handler reads these three fields when it is clicked, not when the listener is
	 * attached.
	 */
	static EditText phoneNumberCode;
	static EditText phoneNumberPassword;
	static EditText re_phoneNumberPassword;

	/**
	 * Rebuilds the dialog only when there is none yet, or when the existing one belongs to another
	 * context. It sets the content view on every call, so the lookups below always return the
	 * views of a freshly inflated layout. The texts depend on useType and on JaldaNix.User_Lang.
	 */
	private static void initViews(Context context, int useType) {
		// Dialog wraps its context in a theme wrapper, so the base context is what gets compared.
		// Example: a first call with activity A builds a dialog, a second call with A reuses it,
		// and a call with activity B builds a new one.
		if (dialog_Mobileregist == null
				|| ((ContextWrapper) dialog_Mobileregist.getContext()).getBaseContext() != context) {
			dialog_Mobileregist = new Dialog(context,
					context.getResources()
							.getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
		}
		// Back, tap-outside and cancel do not close the dialog, so sgregistback is the only way
		// out besides a successful submit.
		dialog_Mobileregist.setCancelable(false);
		dialog_Mobileregist.setContentView(StarGameRhelper.getLayoutResIDByName(context,
				"sg_layout_register_mobile"));
		sgregistback = (Button) dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context,
				"sgregistback"));// 返回按钮
		countdownBtn = (Button) dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context,
				"countdownBtn"));// 倒计时按钮
		sgregistsubmit = (Button) dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context,
				"sgregistsubmit"));// 注册提交按钮
		fb = (Button) dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context,
				"lemonfacebooklogin"));// FACEBOOK登录
		google = (Button) dialog_Mobileregist.findViewById(StarGameRhelper.getIdResIDByName(context,
				"lemongooglelogin"));
		phoneNumberCode = (EditText) dialog_Mobileregist.findViewById(StarGameRhelper
				.getIdResIDByName(context, "phoneNumberCode"));
		phoneNumberPassword = (EditText) dialog_Mobileregist.findViewById(StarGameRhelper
				.getIdResIDByName(context, "phoneNumberPassword"));
		re_phoneNumberPassword = (EditText) dialog_Mobileregist.findViewById(StarGameRhelper
				.getIdResIDByName(context, "re_phoneNumberPassword"));
		// Set in code so this typeface replaces the one the layout gives the two password fields.
		phoneNumberPassword.setTypeface(Typeface.SANS_SERIF);
		re_phoneNumberPassword.setTypeface(Typeface.SANS_SERIF);

		// Bind mode labels the submit button as account binding. Every other useType gets the
		// registration label.
		if (useType == JaldaNixSGMobileMain.useBindType) {
			JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context, sgregistsubmit);
		} else {
			JaldaNixSGLanguageManage.LemonGameLanguageMobileRegistBtn(context, sgregistsubmit);
		}
		countdownBtn.setText(JaldaNixSGLanguageManage.LemonGameLanguageMobileCodeReSend(context));
		// Only zh-cn, zh-tw and th get 14sp. Any other User_Lang value, including unknown ones,
		// gets 10sp. User_Lang must not be null here, because equals is called on it.
		if (JaldaNix.User_Lang.equals("zh-cn") || JaldaNix.User_Lang.equals("zh-tw") || JaldaNix.User_Lang.equals("th")) {
			countdownBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else {
			countdownBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		phoneNumberCode.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobileCode(context));
		phoneNumberPassword.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobilePwd(context));
		re_phoneNumberPassword
				.setHint(JaldaNixSGLanguageManage.LemonGameLanguageMobileRePwd(context));
	}


	/**
	 * areaCode and RegistPhone are the number picked before this screen, and the code request and
	 * both submit paths send them unchanged. useType chooses between registration and binding.
	 * person is read only in bind mode, so it and its getType() must be non-null there.
	 */
	public static void loginMobileRegist(final Context context, final String areaCode,
			final String RegistPhone, final ILemonLoginCenterListener lemonloginCenterListener,
			final int useType, final JaldaNixPerson person) {
		// Must run before the listeners are attached, because they are set on the fields that
		// initViews assigns.
		initViews(context, useType);
		// The dialog is passed to LemonGameHandler with dialogShow instead of being shown here.
		// Every dismissal in this class goes the same way with dialogDismiss.
		Message msg = new Message();
		msg.what = JaldaNixHandlerMessageNum.dialogShow;
		msg.obj = dialog_Mobileregist;
		JaldaNix.LemonGameHandler.sendMessage(msg);

		// Leaves without submitting: dismisses the dialog and reopens a login center, chosen by
		// whether any local account row exists.
		sgregistback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_Mobileregist;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				Cursor c = JaldaNix.db.select_lemonaccount();
				SGLog.i("c.getCount():" + c.getCount());
				// Zero saved accounts open the first-time login center. Any other count opens the
				// returning-user center with the same listener.
				if (c.getCount() == 0) {
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,
							lemonloginCenterListener);
				} else if (c.getCount() != 0) {
					JaldaNixSGLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
				}
				// The cursor is closed after either branch, so the db is not left with an open
				// cursor.
				c.close();
			}
		});

		// Greys the button and starts the countdown before sending the request. The button is
		// disabled by the timer's ticks, not right here.
		countdownBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				countdownBtn.setBackgroundResource(StarGameRhelper.getColorResIDByName(context,
						"grey"));
				startResendCountdown(context);
				// The code request is sent on every click that reaches here. Its result only shows
				// up as a toast.
				getPhoneCode(context, areaCode, RegistPhone, useType);
			}
		});

		// Starts a progress dialog and hands off to Facebook login with the same listener. This
		// dialog is not dismissed here.
		fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context, lemonloginCenterListener);
			}
		});
		// Same as the Facebook button, but through the Google+ login flow.
		google.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context,
						lemonloginCenterListener);
			}
		});
		// Checks the input in this order: empty code, then either password empty, then passwords
		// that differ. Only the first failure is shown. Example: code "1234", passwords "abc" and
		// "abd" gives the not-equal toast, and no request is sent.
		sgregistsubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String mCode = phoneNumberCode.getText().toString();
				String pwd = phoneNumberPassword.getText().toString();
				String re_pwd = re_phoneNumberPassword.getText().toString();
				if (TextUtils.isEmpty(mCode)) {
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper
							.getStringResIDByName(context, "mobile_code_is_null")));
				} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(re_pwd)) {
					JaldaNixMyToast.showMessage(context, context.getString(StarGameRhelper
							.getStringResIDByName(context, "mobile_pwd_is_null")));
				} else if (!pwd.equals(re_pwd)) {

					JaldaNixMyToast
							.showMessage(context, context.getString(StarGameRhelper
									.getStringResIDByName(context, "mobile_pwd_is_not_equal")));
				} else {
					// Started once the input is valid. The response callbacks below stop it.
					JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
					// Registration mode sends one request to API_REGIST_URL.
					if (useType == JaldaNixSGMobileMain.useRegistType) {
						// 注册用
						Bundle parameters = new Bundle();
						parameters.putString("username", RegistPhone);
						// re_pwd and pwd are equal by this point, so either one could be sent.
						parameters.putString("password", re_pwd);

						parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(context));
						parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
						parameters.putString("udid2", JaldaNix.LMGooggleID);
						parameters.putString("cpsid", JaldaNix.UNION_ID);
						parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
						parameters.putString("product_id", JaldaNix.GAME_ID);
						parameters.putString("game_code", JaldaNix.GAMECODE);
						parameters.putString("type", "mobile");
						parameters.putString("m_code", mCode);
						parameters.putString("area_code", areaCode);
						parameters.putString("androidID",
								JaldaNixDeviceUtil.getLocalAndroidId(context));
						parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(context));
						// The SDK version string is written into the code, and the bind path
						// repeats it.
						parameters.putString("SDKVersion", "Android1.1.1");
						parameters.putString("clientVersion", JaldaNix.ClientVersion);
						parameters.putString("user_lang", JaldaNix.User_Lang);
						parameters.putString("domain", JaldaNixURLMessage.domain_P);

						// The listener is called only on success or on an exception. A non-zero
						// server code only shows a toast.
						JaldaNix.asyncRequest(JaldaNixURLMessage.API_REGIST_URL, parameters,
								"POST", new IRequestListener() {

									@Override
									public void onComplete(final int code, final String message,
											final String data) {
										JaldaNixProgressDialogUtil.getInstance()
												.stopProgressDialog();
										// On a non-zero code the dialog stays open so the user can
										// fix the input and submit again.
										if (code != 0) {
											JaldaNixMyToast.showMessage(context, message);
										} else {
											// Dismisses the dialog before parsing, so it closes
											// even if the parsing below fails.
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
											msg.obj = dialog_Mobileregist;
											JaldaNix.LemonGameHandler.sendMessage(msg);
											// Tracking runs only on a successful registration,
											// before the local account is saved.
											JaldaNixADFunction.AdjustLogin();
											JaldaNixAdstrack.get_adsTrack(context, JaldaNix.GAME_ID,
													JaldaNix.UNION_ID,JaldaNix.ActionNameRegist);
											try {
												// A missing user_id, sign or user_name throws
												// JSONException and jumps to the catch, so the auth
												// globals and the db are then left unchanged.
												JSONObject jsonObject = JaldaNixUtil.parseJson(data);
												String userid = jsonObject.getString("user_id");
												String token = jsonObject.getString("sign");
												String userName = jsonObject.getString("user_name");
												// Stores the auth values as process-wide globals
												// that other classes can read after registration.
												JaldaNix.LOGIN_AUTH_USERID = userid;
												JaldaNix.LOGIN_AUTH_TOKEN = token;
												JaldaNix.LOGIN_AUTH_DATA = data;
												// Writes the main account table keyed by userid:
												// insert when the row is missing, otherwise update
												// the existing row.
												if (JaldaNix.db.isLemonAccountMissing(userid)) {
													JaldaNix.db.insert_lemonaccount_pwd("lemon",
															userName, RegistPhone, pwd, userid);
												} else if (!JaldaNix.db
														.isLemonAccountMissing(userid)) {
													JaldaNix.db.updateLemonData("lemon", userName,
															RegistPhone, pwd, userid);
												}
												// The second table gets an insert only when it is
												// empty, otherwise it is updated. Either way it ends
												// up holding this account.
												Cursor c = JaldaNix.db.select_lemonaccountTwice();
												if (c.getCount() == 0) {
													JaldaNix.db.insert_lemonaccount_pwdTwice(
															"lemon", userName, RegistPhone, pwd,
															userid);
												} else {
													JaldaNix.db.updateLemonDataTwice("lemon",
															userName, RegistPhone, pwd, userid);

												}
												c.close();
											} catch (Exception e) {
												JaldaNixProgressDialogUtil.getInstance()
														.stopProgressDialog();
											}
											// Tagged "regist". Called after a successful reply
											// even when saving the account failed.
											lemonloginCenterListener.onComplete("regist", code,
													message, data);
										}
									}

									@Override
									public void onIOException(IOException ex) {
										JaldaNixProgressDialogUtil.getInstance()
												.stopProgressDialog();
										// IOException is reported as -2 with the exception message
										// and empty data. The dialog stays open.
										lemonloginCenterListener.onComplete("regist", -2,
												ex.getMessage(), "");
									}

									@Override
									public void onFileNotFoundException(FileNotFoundException ex) {
										JaldaNixProgressDialogUtil.getInstance()
												.stopProgressDialog();
										lemonloginCenterListener.onComplete("regist", -3,
												ex.getMessage(), "");
									}

									@Override
									public void onMalformedURLException(MalformedURLException ex) {
										JaldaNixProgressDialogUtil.getInstance()
												.stopProgressDialog();
										lemonloginCenterListener.onComplete("regist", -4,
												ex.getMessage(), "");
									}

								});

					} else if (useType == JaldaNixSGMobileMain.useBindType) {
						// 绑定用

							Bundle parameters = new Bundle();
							// Bind mode makes two requests one after the other. API_FREGIST_URL
							// identifies the current account, and the user_id and sign it returns
							// are used to build the BIND_ACCOUNT_FastLogin request.
							parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
							parameters.putString("udid2", JaldaNix.LMGooggleID);
							parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(context));
							parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(context));
							parameters.putString("SDKVersion", "Android1.1.1");
							parameters.putString("clientVersion", JaldaNix.ClientVersion);
							parameters.putString("product_id", JaldaNix.GAME_ID);
							parameters.putString("cpsid", JaldaNix.UNION_ID);
							parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
							parameters.putString("game_code", JaldaNix.GAMECODE);
							parameters.putString("domain", JaldaNixURLMessage.domain_P);
							parameters.putString("user_lang", JaldaNix.User_Lang);
							// The mob_id and sign depend on the account type. Guests use the
							// device mob id. Facebook and Google+ use db_openId and send the
							// stored pwd as access_token. Any other type sends no mob_id or sign.
							if(person.getType().equals("guest")){
								String mobId = JaldaNixDeviceUtil.getMobID(context);
								parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(context));
								// Hashes the same mob id that was sent, followed by GAMECODE and
								// KEY.
								parameters.putString("sign", JaldaNixUtil.md5(mobId+JaldaNix.GAMECODE+JaldaNixURLMessage.KEY));
							}else if(person.getType().equals("facebook")){
								parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId);
								parameters.putString("expand_mark", "facebook");
								parameters.putString("access_token", person.getPwd());
								parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.db_openId+JaldaNix.GAMECODE+JaldaNixURLMessage.KEY));
							}else if(person.getType().equals("googleplus")){
								parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.db_openId);
								parameters.putString("expand_mark", "googleplus");
								parameters.putString("access_token", person.getPwd());
								parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.db_openId+JaldaNix.GAMECODE+JaldaNixURLMessage.KEY));
							}
							// The code of this first reply is never checked. Any failure in the
							// reply goes through the catch near the end of this callback.
							JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL,
									parameters, "POST", new IRequestListener() {
										@Override
										public void onComplete(int code, String message,
												String data) {
											try {
												JSONObject jsonObject = JaldaNixUtil
														.parseJson(data);
												// The code below passes userid to Integer.parseInt,
												// so a non-numeric value such as "12a" throws and
												// goes to the outer catch.
												final String userid = jsonObject
														.getString("user_id");
												String token = jsonObject.getString("sign");
												Bundle parameters = new Bundle();
												parameters.putString("username", RegistPhone);
												parameters.putString("area_code", areaCode);
												parameters.putString("password", re_pwd);
												String mob_id;
												parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
												// The account type is appended to the open id.
												// Example: db_openId "123" becomes "123@facebook" or
												// "123@google". Guests and any other type use the
												// device mob id.
												if(person.getType().equals("facebook")){
												  mob_id = JaldaNixSGLoginCenterTwice.db_openId+"@facebook";
												  parameters.putString("mob_id", mob_id);
												}else if(person.getType().equals("googleplus")){
													mob_id = JaldaNixSGLoginCenterTwice.db_openId+"@google";
													parameters.putString("mob_id", mob_id);
												}else{
													parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(context));
												}
												parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(context));
												parameters.putString("user_lang", JaldaNix.User_Lang);
												// The sign from the first reply is sent twice, as
												// access_token and as sign.
												parameters.putString("access_token", token);
												parameters.putInt("user_id", Integer.parseInt(userid));
												parameters.putString("udid2", JaldaNix.LMGooggleID);
												parameters.putString("sign", token);
												parameters.putString("product_id", JaldaNix.GAME_ID);
												parameters.putString("cpsid", JaldaNix.UNION_ID);
												parameters.putString("type", "mobile");
												parameters.putString("m_code", mCode);
												parameters.putString("game_code", JaldaNix.GAMECODE);
												parameters.putString("androidID",
														JaldaNixDeviceUtil.getLocalAndroidId(context));
												parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(context));
												parameters.putString("SDKVersion", "Android1.1.1");
												parameters.putString("clientVersion", JaldaNix.ClientVersion);
												parameters.putString("user_lang", JaldaNix.User_Lang);
												parameters.putString("domain", JaldaNixURLMessage.domain_P);
												// The second request is sent only if the first reply
												// parsed. The progress dialog keeps running until
												// this one answers.
												JaldaNix.asyncRequest(
														JaldaNixURLMessage.BIND_ACCOUNT_FastLogin,
														parameters, "POST", new IRequestListener() {
															@Override
															public void onComplete(int code,
																	final String message,
																	final String data) {

																JaldaNixProgressDialogUtil
																		.getInstance()
																		.stopProgressDialog();
																// Code 0 dismisses the dialog and asks the handler
																// to show the notice for this context. Any other
																// code only shows a toast and keeps the dialog open.
																if (code == 0) {
																	JaldaNixADFunction.AdjustLogin();
																	Message msg = new Message();
																	msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
																	msg.obj = dialog_Mobileregist;
																	JaldaNix.LemonGameHandler
																			.sendMessage(msg);
																	Message noticeMsg = new Message();
																	noticeMsg.what = JaldaNixHandlerMessageNum.NoticeShow;
																	noticeMsg.obj = context;
																	JaldaNix.LemonGameHandler
																			.sendMessage(noticeMsg);

																} else {
																	JaldaNixMyToast
																			.showMessage(context,
																					message);
																}
																// Runs whatever the code is. A failed reply without
																// these keys throws, is logged, and leaves the
																// globals and the db unchanged.
																try {
																	JSONObject jsonObject = JaldaNixUtil
																			.parseJson(data);
																	String userid = jsonObject
																			.getString("user_id");
																	String token = jsonObject
																			.getString("sign");
																	JaldaNix.LOGIN_AUTH_USERID = userid;
																	JaldaNix.LOGIN_AUTH_TOKEN = token;
																	String userName = jsonObject
																			.getString("user_name");
																	// Same upsert into the two tables as in
																	// registration, using the user id returned by the
																	// bind reply.
																	if (JaldaNix.db
																			.isLemonAccountMissing(userid)) {
																		JaldaNix.db.insert_lemonaccount_pwd(
																				"lemon",
																				userName,
																				RegistPhone,
																				pwd,
																				userid);
																	} else if (!JaldaNix.db
																			.isLemonAccountMissing(userid)) {
																		JaldaNix.db
																				.updateLemonData(
																						"lemon",
																						userName,
																						RegistPhone,
																						pwd, userid);
																	}
																	Cursor c = JaldaNix.db
																			.select_lemonaccountTwice();
																	if (c.getCount() == 0) {
																		JaldaNix.db.insert_lemonaccount_pwdTwice(
																				"lemon", userName,
																				RegistPhone, pwd,
																				userid);
																	} else {
																		JaldaNix.db.updateLemonDataTwice(
																				"lemon", userName,
																				RegistPhone, pwd,
																				userid);

																	}
																	c.close();
																} catch (Exception e) {
																	JaldaNixProgressDialogUtil
																			.getInstance()
																			.stopProgressDialog();
																	SGLog.e("Parse Json error:"
																			+ e.getMessage());
																}
																// Tagged "login" and always called, with the second
																// request's code, whether it succeeded or failed.
																lemonloginCenterListener
																		.onComplete("login", code,
																				message, data);

															}

															@Override
															public void onIOException(IOException e) {
																JaldaNixProgressDialogUtil
																		.getInstance()
																		.stopProgressDialog();
																// Exceptions from the second request use the same
																// -2, -3 and -4 codes as the first.
																lemonloginCenterListener
																		.onComplete("login", -2,
																				e.getMessage(), "");

															}

															@Override
															public void onFileNotFoundException(
																	FileNotFoundException e) {
																JaldaNixProgressDialogUtil
																		.getInstance()
																		.stopProgressDialog();
																lemonloginCenterListener
																		.onComplete("login", -3,
																				e.getMessage(), "");

															}

															@Override
															public void onMalformedURLException(
																	MalformedURLException e) {
																JaldaNixProgressDialogUtil
																		.getInstance()
																		.stopProgressDialog();
																lemonloginCenterListener
																		.onComplete("login", -4,
																				e.getMessage(), "");

															}
														});

											} catch (Exception e) {
												// Reached when the first reply cannot be parsed or
												// its user_id is not numeric. The listener gets the
												// server code, or -1 if the server said 0. Example:
												// code 0 with data missing user_id gives -1.
												JaldaNixExceptionUtil.handle(e);
												JaldaNixProgressDialogUtil.getInstance()
														.stopProgressDialog();
												// Shows the first request's message, which may be
												// empty when the server reported success.
												JaldaNixMyToast.showMessage(context, message);
												lemonloginCenterListener.onComplete("login",
														code != 0 ? code : -1, message, data);
											}
										}

										@Override
										public void onIOException(IOException e) {
											// Failures of the first bind request stop the progress
											// dialog and report under the "login" tag, not
											// "regist".
											JaldaNixProgressDialogUtil.getInstance()
													.stopProgressDialog();
											lemonloginCenterListener.onComplete("login", -2,
													e.getMessage(), "");
										}

										@Override
										public void onFileNotFoundException(FileNotFoundException e) {
											JaldaNixProgressDialogUtil.getInstance()
													.stopProgressDialog();
											lemonloginCenterListener.onComplete("login", -3,
													e.getMessage(), "");
										}

										@Override
										public void onMalformedURLException(MalformedURLException e) {
											JaldaNixProgressDialogUtil.getInstance()
													.stopProgressDialog();
											lemonloginCenterListener.onComplete("login", -4,
													e.getMessage(), "");
										}
									});
					}

				}
			}
		});
	}

	/**
	 * Counts down 60 seconds in steps of 1 second and shows the whole seconds left. Example: 59999
	 * ms left is shown as "59秒". Each click creates a new timer.
	 */
	private static void startResendCountdown(final Context context) {
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Disabled on every tick, so a tap that landed before the first tick was already
				// handled, but later ones are blocked until onFinish.
				countdownBtn.setEnabled(false);
				countdownBtn.setTextColor(Color.WHITE);
				countdownBtn.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// Enables the button again and switches it to the resend color and text when the
				// 60 seconds are over.
				countdownBtn.setEnabled(true);
				countdownBtn.setTextColor(context.getResources().getColor(StarGameRhelper.getColorResIDByName(context,
						"countdown_re_send")));
				countdownBtn.setText(context.getString(StarGameRhelper.getStringResIDByName(
						context, "mobile_re_set")));
			}
		}.start();
	}

	/**
	 * Asks the server to send a verification code to RegistPhone. The request type is 15 for
	 * registration and 12 for binding. Any other useType leaves type out of the request.
	 */
	private static void getPhoneCode(final Context context, String areaCode, String RegistPhone,
			int useType) {
		Bundle parameters = new Bundle();
		if (useType == JaldaNixSGMobileMain.useRegistType) {
			parameters.putInt("type", 15);
		} else if (useType == JaldaNixSGMobileMain.useBindType) {
			parameters.putInt("type", 12);
		}
		parameters.putString("mobile", RegistPhone);
		parameters.putString("area_code", areaCode);
		parameters.putString("user_lang", JaldaNix.User_Lang);
		// Seconds since the epoch. Example: 5,000 ms becomes 5. The same value is sent and signed,
		// so the server can compare the two.
		long timestamp = System.currentTimeMillis() / 1000;
		parameters.putString("timestamp", timestamp + "");
		// The signature is the md5 of the phone number, the timestamp and KEY, in that order.
		String sign = JaldaNixUtil.md5(RegistPhone + String.valueOf(timestamp)
				+ JaldaNixURLMessage.KEY);
		parameters.putString("sign", sign);
		JaldaNix.asyncRequest(JaldaNixURLMessage.SendCode, parameters, "POST",
				new IRequestListener() {

					@Override
					public void onComplete(int code, final String message, String data) {
						// Shows the server message whether the code was sent or not. It also stops
						// any progress dialog that happens to be showing.
						JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
						JaldaNixMyToast.showMessage(context, message);
					}

					// Failures of this request are ignored. No toast appears, and the countdown
					// keeps running.
					@Override
					public void onIOException(IOException e) {

					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {

					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {

					}
				});
	}

}
