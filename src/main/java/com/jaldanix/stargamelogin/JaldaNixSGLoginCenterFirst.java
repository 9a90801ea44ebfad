/*
 * Builds the first login-choice dialog and wires each button to a login route: Facebook, Google,
 * account login, mobile registration, password recovery, or a one-tap guest registration.
 * initViews must run before any listener is attached, because lemonLoginCenterFirst reads the
 * static widget fields it fills. The dialog is never shown or dismissed directly; a Message
 * carrying it is posted to JaldaNix.LemonGameHandler, so that work runs on the handler's looper
 * thread. The fast-login route posts device identifiers to the fast-registration URL. On a zero
 * response code it stores the returned user id and token in JaldaNix static fields and in two
 * local account tables, then calls the listener.
 */
package com.jaldanix.stargamelogin;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * All state used by the methods is static, so only one login-choice dialog and one set of widget
 * references exist at a time.
 */
public class JaldaNixSGLoginCenterFirst {

	/**
	 * Each initViews call reassigns these static references, so they always point at the views of
	 * the most recently inflated layout.
	 */
	static Button btnFacebookLogin;
	static Button btnGoogle;
	static Button btnUserLogin;// 用户登录
	static Button btnUserRegister;// 用户注册
	static Button findpwd;// 忘记密码

	Button btnqqweibologin = null;
	Button btnsinaweibologin = null;

	/**
	 * Kept across calls and reused while its base context matches the caller's context.
	 */
	public static Dialog dialog_Main;

	// 极速登录按钮

	static TextView fastloginText;
	static ImageView btnFastLogin;

	private static void initViews(final Context context) {

		// A Dialog built with a theme wraps the given context, so getBaseContext unwraps it for
		// comparison. A new Dialog is made only on the first call or when a different context
		// calls.
		if (dialog_Main == null || ((ContextWrapper) dialog_Main.getContext()).getBaseContext() != context) {
			// The style is looked up by name at runtime; getIdentifier returns 0 when no such
			// style exists in the package.
			dialog_Main = new Dialog(context, context.getResources()
					.getIdentifier("Translucent_NoTitle", "style",
							context.getPackageName()));
		}
		// The back key cannot close the dialog; it leaves the screen only through a route that
		// posts dialogDismiss.
		dialog_Main.setCancelable(false);
		// The layout is inflated again even when the dialog is reused, so the views found below
		// are new and listeners from an earlier call are dropped.
		dialog_Main.setContentView(StarGameRhelper.getLayoutResIDByName(
				context, "sg_skinlayout_root"));
		btnFacebookLogin = (Button) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonfacebooklogin"));
		btnGoogle = (Button) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemongooglelogin"));
		findpwd = (Button) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "findpwd"));
		btnFastLogin = (ImageView) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonfastlogin"));
		fastloginText = (TextView) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "fastloginText"));

		btnUserLogin = (Button) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = (Button) dialog_Main.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonregist"));

		// Labels come from the language manager and replace whatever text the layout defines.
		fastloginText.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageManageFastLogin(context));
		btnUserLogin.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageManageJaldaNixAccountLogin(context));
		btnUserRegister.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageManageRegist(context));

		Message msg = new Message();
		msg.what = JaldaNixHandlerMessageNum.dialogShow;
		msg.obj = dialog_Main;
		JaldaNix.LemonGameHandler.sendMessage(msg);
	}

	/**
	 * The listener passed in goes to the Facebook, Google, fast-login and registration routes. The
	 * account-login button uses JaldaNixSGLoginCenter.ilemonLoginCenterListener instead.
	 */
	public static void lemonLoginCenterFirst(final Context context,
			final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {

		initViews(context);

		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The spinner starts here, and stopping it is left to the Facebook routine; the
				// Google button follows the same pattern.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context,
						lemonloginCenterListener);

			}
		});
		btnGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context,
						lemonloginCenterListener);

			}
		});
		// Opens the password-recovery activity without posting dialogDismiss, so this dialog stays
		// open behind it.
		findpwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						JaldaNixForgetPwdObject.class);
				context.startActivity(intent);

			}
		});

		btnFastLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				// The request carries mob_id, udid, udid2 taken from JaldaNix.LMGooggleID,
				// androidID and mac.
				Bundle parameters = new Bundle();
				String mobID = JaldaNixDeviceUtil.getMobID(context);
				parameters.putString("mob_id",
						JaldaNixDeviceUtil.getMobID(context));
				parameters.putString("udid",
						JaldaNixDeviceUtil.getLocalDeviceId(context));
				parameters.putString("udid2", JaldaNix.LMGooggleID);
				parameters.putString("androidID",
						JaldaNixDeviceUtil.getLocalAndroidId(context));
				parameters.putString("mac",
						JaldaNixDeviceUtil.getLocalMacAddress(context));

				// Without a mobile id no request is sent: the spinner stops, a toast explains why,
				// and the dialog stays open.
				if (TextUtils.isEmpty(mobID)) {// 未读取到手机识别号
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
					JaldaNixMyToast
							.showMessage(
									context,
									context.getString(StarGameRhelper
											.getStringResIDByName(context,
													"sorry_for_fastlogin")));

				} else {// 读取成功
					parameters.putString("product_id", JaldaNix.GAME_ID);

					// The sign is the md5 of the mob id, the game code and JaldaNixURLMessage.KEY,
					// concatenated in that order; changing the order changes the digest.
					parameters.putString("sign", JaldaNixUtil.md5(mobID
							+ JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));

					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("ip",
							JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters
							.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);

					// Each exception callback stops the spinner and reports "guest" with a
					// negative code: -4 for a malformed URL, -2 for I/O failure, -3 for file not
					// found. The dialog stays open in all three cases.
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL,
							parameters, "POST", new JaldaNix.IRequestListener() {
								public void onMalformedURLException(
										MalformedURLException ex) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("guest",
											-4, ex.getMessage(), "");
								}

								public void onIOException(IOException ex) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("guest",
											-2, ex.getMessage(), "");
								}

								public void onFileNotFoundException(
										FileNotFoundException ex) {
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									lemonloginCenterListener.onComplete("guest",
											-3, ex.getMessage(), "");
								}

								@Override
								public void onComplete(int respcd,
										String message, String response) {
									
									JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
									// A nonzero respcd only toasts the server message. The
									// listener is not called in this branch, and the dialog
									// remains open.
									if (respcd != 0
											|| String.valueOf(respcd).equals(
													null)) {

										JaldaNixMyToast.showMessage(context,
												message);
									} else {
										if (respcd == 0) {
											// 如果是登录成功
											// 调用adjust登录的接口
											JaldaNixADFunction.AdjustLogin();
											// Reports the automatic registration to ad tracking
											// with the game id, union id and ActionNameAutoRegist.
											JaldaNixAdstrack
													.get_adsTrack(
															context,
															JaldaNix.GAME_ID,
															JaldaNix.UNION_ID,
															JaldaNix.ActionNameAutoRegist);// 自动注册成功

											// Dismiss and notice are posted before the response is
											// parsed, so the dialog closes and the notice shows
											// even if parsing fails.
											Message msg = new Message();
											msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
											msg.obj = dialog_Main;
											JaldaNix.LemonGameHandler
													.sendMessage(msg);

											Message msg1 = new Message();
											msg1.what = JaldaNixHandlerMessageNum.NoticeShow;
											msg1.obj = context;

											JaldaNix.LemonGameHandler
													.sendMessage(msg1);
											// Reads user_id, sign (stored as the token) and
											// need_bind. Any missing key throws and lands in the
											// catch below.
											try {
												JSONObject jsonObject = JaldaNixUtil
														.parseJson(response);
												String userid = jsonObject
														.getString("user_id");

												String token = jsonObject
														.getString("sign");
												// These statics are set before need_bind is read, so
												// they hold the new values even if a later step
												// throws.
												JaldaNix.LOGIN_AUTH_USERID = userid;// 获取userid
																					// 得到userid之后，并保存该userid；
												JaldaNix.LOGIN_AUTH_TOKEN = token;// 获取到用户的登录密钥token
												JaldaNix.LOGIN_AUTH_DATA = response;

												String need_bind_str = jsonObject
														.getString("need_bind");
												// need_bind arrives as a string. A non-numeric value
												// throws NumberFormatException after the auth fields
												// are set but before any database write.
												int need_bind = Integer
														.parseInt(need_bind_str);
												// A value of 0 stores the account as type "lemon"
												// under the server's user_name. Any other value
												// stores it as type "guest" under a generated name.
												if (need_bind == 0) {// 关联过了
													// 获取到用户名
													String user_name = jsonObject
															.getString("user_name");
													// Upsert keyed by userid: insert when no row exists
													// for it, otherwise update that row.
													if (JaldaNix.db
															.isLemonAccountMissing(userid))
													{
														JaldaNix.db.insert_lemonaccount_pwd(
																"lemon",
																user_name,
																"guest",
																JaldaNix.LOGIN_AUTH_TOKEN,
																userid);

													} else if (!JaldaNix.db
															.isLemonAccountMissing(userid))
													{
														JaldaNix.db
																.updateLemonData(
																		"lemon",
																		user_name,
																		"guest",
																		JaldaNix.LOGIN_AUTH_TOKEN,
																		userid);
													}
													// The second table gets an insert when it has no
													// rows at all and an update otherwise. The cursor is
													// closed right after counting so it is not left
													// open.
													Cursor twice = JaldaNix.db
															.select_lemonaccountTwice();
													int twiceCount = twice.getCount();
													twice.close();
													if (twiceCount == 0)

													{
														JaldaNix.db.insert_lemonaccount_pwdTwice(
																"lemon",
																user_name,
																"guest",
																JaldaNix.LOGIN_AUTH_TOKEN,
																userid);
														// 直接插入一条数据；
													} else {

														JaldaNix.db
																.updateLemonDataTwice(
																		"lemon",
																		user_name,
																		"guest",
																		JaldaNix.LOGIN_AUTH_TOKEN,
																		userid);

													}
												} else {// 没有关联过，以游客账号保存
													// The guest name is "guest" followed by the user id;
													// for example, user id 1234 gives guest1234.
													StringBuilder sb = new StringBuilder();
													sb.append("guest" + userid);
													// Same upsert as the linked branch, but with type
													// "guest" and the generated name.
													if (JaldaNix.db
															.isLemonAccountMissing(userid))
													{
														JaldaNix.db.insert_lemonaccount_pwd(
																"guest",
																sb.toString(),
																"guest",
																JaldaNix.LOGIN_AUTH_TOKEN,
																userid);

													} else if (!JaldaNix.db
															.isLemonAccountMissing(userid))
													{
														JaldaNix.db
																.updateLemonData(
																		"guest",
																		sb.toString(),
																		"guest",
																		JaldaNix.LOGIN_AUTH_TOKEN,
																		userid);
													}
													// Same second-table rule as the linked branch:
													// insert when empty, otherwise update.
													Cursor twice = JaldaNix.db
															.select_lemonaccountTwice();
													int twiceCount = twice.getCount();
													twice.close();
													if (twiceCount == 0)

													{
														JaldaNix.db.insert_lemonaccount_pwdTwice(
																"guest",
																sb.toString(),
																"guest",
																JaldaNix.LOGIN_AUTH_TOKEN,
																userid);
														// 直接插入一条数据；
													} else {

														JaldaNix.db
																.updateLemonDataTwice(
																		"guest",
																		sb.toString(),
																		"guest",
																		JaldaNix.LOGIN_AUTH_TOKEN,
																		userid);

													}
												}
											} catch (Exception ex) {
												// Parse and database errors are only logged. The
												// listener below is still called with respcd 0 and
												// the raw response.
												SGLog.e("Parse Json error:"
														+ ex.getMessage());
												JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
											}
										}
										// The null check happens only here; the listener receives
										// "guest" as the login type with the server's code,
										// message and raw response.
										if (lemonloginCenterListener != null) {
											lemonloginCenterListener
													.onComplete("guest",
															respcd, message,
															response);
										}
									}
								}
							});
				}
			}
		});

		// Dismisses this dialog first, then hands control to the account-login screen.
		btnUserLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_Main;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				JaldaNixSGLogin.LemonGameLemonlogin(context,
						JaldaNixSGLoginCenter.ilemonLoginCenterListener);
			}
		});

		// Dismisses this dialog, then opens mobile registration with a new JaldaNixPerson and
		// useRegistType, passing the caller's listener through.
		btnUserRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_Main;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				JaldaNixPerson starPerson = new JaldaNixPerson();
				JaldaNixSGMobileMain.MobileMain(context,
						lemonloginCenterListener,
						JaldaNixSGMobileMain.useRegistType, starPerson);

			}
		});
	}
}
