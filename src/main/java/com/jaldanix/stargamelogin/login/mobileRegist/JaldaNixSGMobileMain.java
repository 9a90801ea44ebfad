/*
 * Shows a dialog for entering a mobile number, with a dropdown of area codes, and then asks the
 * server to send a verification code for registration or for binding. MobileMain first calls
 * initViews, which builds the dialog and popup again when the Activity changes, inflates the
 * layout anew and points the static view fields at the new views. MobileMain then attaches
 * listeners to those views, so initViews must run first. All state sits in static fields shared
 * across calls. The area code shown and the one sent stay in step by using the same index into
 * JaldaNixAdstrack.areaCodeArr (labels) and phoneAreaCodeArr (codes).
 */
package com.jaldanix.stargamelogin.login.mobileRegist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.resource.StarGameRhelper;
import com.common.utils.JaldaNixDeviceUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNix.ILemonLoginCenterListener;
import com.jaldanix.android.JaldaNix.IRequestListener;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixAdstrack;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterFirst;
import com.jaldanix.stargamelogin.JaldaNixSGLoginCenterTwice;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.emailRegist.JaldaNixSGEmailMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class JaldaNixSGMobileMain {
	static View rootViewRegist;
	static EditText mobilePhoneNumberET;
	static Button phoneNumberNextBtn;
	static Button registerMainBackBtn;
	public static Dialog dialog_phone_regist;
	static ImageView imageLogoRegist;
	static TextView mobile_area_code;
	static RelativeLayout emailRelativelayout;
	static Button email_regist_btn;
	static Button email_regist_tv;
	/**
	 * Takes the entry of phoneAreaCodeArr at the same index as the label shown; when areaCodeArr
	 * is empty it keeps its previous value, which is null before any selection.
	 */
	static String areaCode;// 用户选择的手机地区编码
	/**
	 * Values of MobileMain's useType argument; the Next handler maps 1 to form type 15 and 2 to
	 * form type 12.
	 */
	public static int useRegistType = 1;
	public static int useBindType = 2;

	/**
	 * 初始化手机注册对话框及地区编码下拉列表
	 * 
	 * @param context 当前的Activity
	 */
	private static void initViews(Context context) {

		// The dialog object is reused across calls from the same Activity, but setContentView
		// inflates new views each time. That is why every view field is looked up again below.
		if (dialog_phone_regist == null
				|| ((ContextWrapper) dialog_phone_regist.getContext()).getBaseContext() != context) {
			// The theme is found by name at runtime through getIdentifier instead of a compiled R
			// constant.
			dialog_phone_regist = new Dialog(
					context,
					context.getResources().getIdentifier("Translucent_NoTitle",
							"style", context.getPackageName()));
		}
		// The back key cannot close the dialog, so it is left only through the buttons, each of
		// which sends dialogDismiss first.
		dialog_phone_regist.setCancelable(false);

		// Must come before the findViewById calls below; it replaces the earlier view tree, so
		// listeners set by an earlier MobileMain call are lost and get attached again.
		dialog_phone_regist
				.setContentView(StarGameRhelper.getLayoutResIDByName(context,
						"sg_layout_register_main"));

		mobilePhoneNumberET = (EditText) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"mobile_phone_number"));
		phoneNumberNextBtn = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"phone_number_register_next"));
		registerMainBackBtn = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"register_main_back"));
		imageLogoRegist = (ImageView) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"root1_logo"));
		mobile_area_code = (TextView) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"mobile_area_code"));
		emailRelativelayout = (RelativeLayout) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"emailRelativelayout"));
		email_regist_btn = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"email_regist_btn"));
		email_regist_tv = (Button) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"email_regist_tv")); 
		email_regist_tv.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageemailRegistBtn(context));

		// 以下是下拉列表的加载过程
		// ----------------------------------------------------------------------------------------------------------------------------------------
		View areaCodeOptionsView = ((Activity) context).getLayoutInflater().inflate(
				StarGameRhelper.getLayoutResIDByName(context,
						"sg_mobile_area_code_options"), null);
		// Points at the list in the newly inflated options view; it gets an adapter only when area
		// codes exist, and otherwise it has no rows.
		listView = (ListView) areaCodeOptionsView.findViewById(StarGameRhelper
				.getIdResIDByName(context, "list"));
		if (JaldaNixAdstrack.areaCodeArr.size() != 0) {

			// getData refills the shared list, so adapter rows and list positions match
			// areaCodeArr.
			JaldaNixAreaCodeAdapter adapter = new JaldaNixAreaCodeAdapter(
					context, getData(context));
			listView.setAdapter(adapter);

		}
		parent = (RelativeLayout) dialog_phone_regist
				.findViewById(StarGameRhelper.getIdResIDByName(context,
						"parent"));
		// A spec of 0 is UNSPECIFIED for both sides, so the width is the row's natural content
		// width, measured before layout; it becomes the popup width.
		parent.measure(0, 0);
		pwidth = parent.getMeasuredWidth();
		
		// The popup is built once per Activity and keeps the content view and width from that
		// creation.
		if (selectAreaCodePopupWindow == null
				|| selectAreaCodePopupWindow.getContentView().getContext() != context) {
			// The height is half the dimension resource, for example 400px gives 200px; passing
			// true makes the popup focusable so it takes touches while open.
			selectAreaCodePopupWindow = new PopupWindow(areaCodeOptionsView, pwidth,
					context
							.getResources()
							.getDimensionPixelSize(
									StarGameRhelper.getDimenResIDByName(context,
											"selectAreaCodePopupWindow_height"))
							/ 2, true);

		}
		selectAreaCodePopupWindow.setOutsideTouchable(true);
		// A background together with outside-touchable lets a tap outside the popup close it.
		selectAreaCodePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// ----------------------------------------------------------------------------------------------------------------------------------------
		// 以上是下拉列表的加载过程
		// 底部按钮文本语言转换
		phoneNumberNextBtn.setText(JaldaNixSGLanguageManage
				.LemonGameLanguageMobileRegistNextStep(context));
		mobilePhoneNumberET.setHint(JaldaNixSGLanguageManage
				.LemonGameLanguageMobilePhoneInput(context));

		// The first entry is both the default label and the default code, so each opening of the
		// dialog resets the selection to index 0 when the list has entries.
		if (JaldaNixAdstrack.areaCodeArr.size() != 0) {
			mobile_area_code.setText(JaldaNixAdstrack.areaCodeArr.get(0));
			areaCode = JaldaNixAdstrack.phoneAreaCodeArr.get(0);// 地区编码的初始化
		}

	}

	/**
	 * Reassigned on each initViews call; the item-click listener in MobileMain is set on this
	 * current instance.
	 */
	private static ListView listView = null;
	private static ArrayList<String> list = new ArrayList<String>();
	private static RelativeLayout parent;
	/**
	 * Measured width of parent, used only when a new popup is built.
	 */
	private static int pwidth;
	public static PopupWindow selectAreaCodePopupWindow = null;

	/**
	 * Clears and copies areaCodeArr into the shared static list and returns that same instance, so
	 * the item-click handler can read labels by position.
	 */
	private static ArrayList<String> getData(Context context) {
		list.clear();

		for (String tmp : JaldaNixAdstrack.areaCodeArr) {
			list.add(tmp);
		}
		return list;
	}

	/**
	 * 显示手机注册对话框并绑定各按钮的点击事件
	 */
	@SuppressLint("UseValueOf")
	@SuppressWarnings("deprecation")
	public static void MobileMain(final Context context,
			final ILemonLoginCenterListener lemonloginCenterListener,
			final int useType, final JaldaNixPerson person) {
		// Sets the static fields to this dialog's views before any listener below is attached to
		// them.
		initViews(context);
		// The dialog is passed to LemonGameHandler rather than handled directly here. Every move
		// to another screen below first sends dialogDismiss with this dialog.
		Message msg = new Message();
		msg.what = JaldaNixHandlerMessageNum.dialogShow;
		msg.obj = dialog_phone_regist;
		JaldaNix.LemonGameHandler.sendMessage(msg);

		// Tapping the area-code row opens the popup just below it, at offset 0,0.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("此时点击了parent");
				selectAreaCodePopupWindow.showAsDropDown(parent, 0, 0);
			}

		});

		// One position indexes both arrays; tapping position 2 shows list.get(2) and sets areaCode
		// to phoneAreaCodeArr.get(2). The popup is then closed through the handler.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				System.out.println(list.get(position));
				mobile_area_code.setText(list.get(position));
				areaCode = JaldaNixAdstrack.phoneAreaCodeArr.get(position);// 切换地区编码

				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.popupwindowDismiss;
				msg.obj = selectAreaCodePopupWindow;
				JaldaNix.LemonGameHandler.sendMessage(msg);

			}
		});

		// This control and email_regist_btn do the same thing: close this dialog and open the
		// email screen with the same listener, useType and person.
		email_regist_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);

				JaldaNixSGEmailMain.EmailMain(context,
						lemonloginCenterListener, useType, person);
			}
		});
		email_regist_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				JaldaNixSGEmailMain.EmailMain(context,
						lemonloginCenterListener, useType, person);

			}
		});
		registerMainBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
				msg.obj = dialog_phone_regist;
				JaldaNix.LemonGameHandler.sendMessage(msg);

				// Stored accounts pick where Back leads: zero rows opens the first-time login
				// center, any other count opens the returning-user one. The cursor is closed after
				// either branch.
				Cursor c = JaldaNix.db.select_lemonaccount();
				SGLog.i("c.getCount():" + c.getCount());
				if (c.getCount() == 0) {
					JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context,
							lemonloginCenterListener);
				} else if (c.getCount() != 0) {
					JaldaNixSGLoginCenterTwice.lemonLoginCenter(context,
							lemonloginCenterListener);
				}
				c.close();

			}
		});
		phoneNumberNextBtn.setOnClickListener(new OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// Checks run in order: an empty trimmed input shows one toast, input that
				// isAllNumber rejects shows another, and only otherwise is the request sent.
				final String RegistPhone = mobilePhoneNumberET.getText()
						.toString().trim();
				if (TextUtils.isEmpty(RegistPhone)) {
					JaldaNixMyToast.showMessage(
							context,
							JaldaNixSGLanguageManage
									.LemonGameLanguageMobilePhoneIsNUll(context));

				} else if (!JaldaNixDeviceUtil.isAllNumber(RegistPhone)) {
					JaldaNixMyToast
							.showMessage(
									context,
									JaldaNixSGLanguageManage
											.LemonGameLanguageManagePhoneNumberIsError(context));
				} else {
					// Each of the four request callbacks below stops this progress dialog.
					JaldaNixProgressDialogUtil.getInstance().startProgressDialog(
							context);

					// 发送请求地址
					Bundle parameters = new Bundle();
					// If useType is neither 1 nor 2, no "type" field is added.
					if (useType == useRegistType) {
						parameters.putInt("type", 15);// 发送验证码的form格式参数
					} else if (useType == useBindType) {
						parameters.putInt("type", 12);// 发送验证码的form格式参数
					}
					parameters.putString("mobile", RegistPhone);// 发送验证码的form格式参数
					parameters.putString("area_code",areaCode);// 发送验证码的form格式参数
					parameters.putString("user_lang", JaldaNix.User_Lang);
					// The timestamp is in seconds. The sign is md5 of phone, then timestamp, then
					// KEY, joined as text; phone "5551234" with timestamp 1000 signs "55512341000"
					// followed by KEY.
					long timestamp = System.currentTimeMillis() / 1000;
					parameters.putString("timestamp", timestamp + "");
					parameters
							.putString("sign", JaldaNixUtil
									.md5(RegistPhone + String.valueOf(timestamp)
											+ JaldaNixURLMessage.KEY));

					// UI changes made in these callbacks go through the handler or runOnUiThread
					// instead of touching views directly.
					JaldaNix.asyncRequest(JaldaNixURLMessage.SendCode,
							parameters, "POST",
							new IRequestListener() {

								@Override
								public void onComplete(int state, String msg,
										String data) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									// State 0 means success; any other state shows the server's
									// message and leaves the dialog open for another try.
									if (state != 0) {
										JaldaNixMyToast.showMessage(context,
												msg);
									}
									if (state == 0) {
										Message msg1 = new Message();
										msg1.what = JaldaNixHandlerMessageNum.dialogDismiss;
										msg1.obj = dialog_phone_regist;
										JaldaNix.LemonGameHandler
												.sendMessage(msg1);
										((Activity) context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// areaCode is the static field as read when this
														// runs, while RegistPhone is the value captured at
														// the click.
														JaldaNixSGLoginMobileRegist
																.loginMobileRegist(
																		context,
																		areaCode,
																		RegistPhone,
																		lemonloginCenterListener,
																		useType,
																		person);
													}
												});

									}
								}

								@Override
								public void onIOException(final IOException ex) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									// Network failures are reported to the caller under the
									// "regist" tag with codes -2 (IO), -3 (file not found) and -4
									// (malformed URL) and empty data. The registration dialog
									// stays open.
									lemonloginCenterListener.onComplete(
											"regist",
											-2,
											ex.getMessage(), "");
								}

								@Override
								public void onFileNotFoundException(
										final FileNotFoundException ex) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"regist",
											-3,
											ex.getMessage(), "");

								}

								@Override
								public void onMalformedURLException(
										final MalformedURLException ex) {
									JaldaNixProgressDialogUtil.getInstance()
											.stopProgressDialog();
									lemonloginCenterListener.onComplete(
											"regist",
											-4,
											ex.getMessage(), "");

								}
							});

				}
			}
		});

	}
}
