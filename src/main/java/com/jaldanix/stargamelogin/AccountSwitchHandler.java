/*
 * Reacts to account-picker events on the second login screen by rewriting the static state held in
 * JaldaNixSGLoginCenterTwice. Message 1 selects an account from mOriginalValues by index. It
 * copies that account's fields into the shared person_* fields, picks its type icon and wires the
 * register button to either a bind flow or a fresh registration. Message 2 asks for confirmation,
 * then deletes an account from both local tables and from the list. It reselects the first entry
 * when needed and returns to JaldaNixSGLoginCenterFirst once one account remains. The popup and
 * dialog are closed by posting them to JaldaNix.LemonGameHandler.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.resource.StarGameRhelper;
import com.common.view.JaldaNixDialogWithYesOrNoUtils;
import com.common.view.JaldaNixDialogWithYesOrNoUtils.DialogCallBack;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

/**
 * Runs on the Looper passed to the constructor; since every case touches views, that Looper has to
 * be the main thread's for these view calls to be legal.
 */
class AccountSwitchHandler extends Handler {
	/**
	 * Used for drawable lookup, the confirmation dialog and opening the mobile and first-login
	 * screens; every listener created below captures it.
	 */
	private final Context context;

	AccountSwitchHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The Bundle is captured by the dialog callback in case 2, so delIndex is read only when
		// that callback runs. Message.getData creates an empty Bundle when none was set, and
		// getInt then yields 0, so a missing index targets the first account.
		final Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			// Each get below looks the index up again, so it must lie inside mOriginalValues; for
			// example selIndex 2 copies the nick name, type, name, password and user id of the
			// third account.
			int selIndex = data.getInt("selIndex");
			JaldaNixSGLoginCenterTwice.lemontextView
					.setText(JaldaNixSGLoginCenterTwice.mOriginalValues
							.get(selIndex).getNick_name());
			JaldaNixSGLoginCenterTwice.person_type = JaldaNixSGLoginCenterTwice.mOriginalValues
					.get(selIndex).getType();
			JaldaNixSGLoginCenterTwice.person_nick = JaldaNixSGLoginCenterTwice.mOriginalValues
					.get(selIndex).getNick_name();
			JaldaNixSGLoginCenterTwice.person_name = JaldaNixSGLoginCenterTwice.mOriginalValues
					.get(selIndex).getName();
			// db_openId is kept equal to person_name, so code reading either one sees the same
			// account name.
			JaldaNixSGLoginCenterTwice.db_openId = JaldaNixSGLoginCenterTwice.person_name;
			JaldaNixSGLoginCenterTwice.person_pwd = JaldaNixSGLoginCenterTwice.mOriginalValues
					.get(selIndex).getPwd();
			JaldaNixSGLoginCenterTwice.editText_userid = JaldaNixSGLoginCenterTwice.mOriginalValues
					.get(selIndex).getUser_id();
			// The picker window travels as msg.obj to JaldaNix.LemonGameHandler, which handles the
			// popupwindowDismiss code.
			Message mes = new Message();
			mes.what = JaldaNixHandlerMessageNum.popupwindowDismiss;
			mes.obj = JaldaNixSGLoginCenterTwice.selectPopupWindow;
			JaldaNix.LemonGameHandler.sendMessage(mes);

			JaldaNixSGLoginCenterTwice.lemontextView.setTextColor(Color.BLACK);
			// These are independent ifs, so at most one matches. lemon and guest share
			// sg_user_icon, and a type not listed here leaves the previous account's icon in
			// place.
			if (JaldaNixSGLoginCenterTwice.person_type.equals("lemon")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context, "sg_user_icon"));
			}
			if (JaldaNixSGLoginCenterTwice.person_type.equals("guest")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context, "sg_user_icon"));
			}
			if (JaldaNixSGLoginCenterTwice.person_type.equals("sinaweibo")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context, "sg_sina_icon"));
			}
			if (JaldaNixSGLoginCenterTwice.person_type.equals("qqweibo")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_tencent_icon"));
			}
			if (JaldaNixSGLoginCenterTwice.person_type.equals("facebook")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_facebook_icon"));
			}
			if (JaldaNixSGLoginCenterTwice.person_type.equals("twitter")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_twitter_icon"));
			}
			if (JaldaNixSGLoginCenterTwice.person_type.equals("googleplus")) {
				JaldaNixSGLoginCenterTwice.EditTextImage
						.setBackgroundResource(StarGameRhelper
								.getDrawableResIDByName(context,
										"sg_google_icon"));
			}
			// guest, facebook and googleplus accounts get a bind button, and every other type gets
			// a register button. The listener is replaced on each selection, so only the one from
			// the latest selection fires.
			if (JaldaNixSGLoginCenterTwice.person_type.equals("guest")
					|| JaldaNixSGLoginCenterTwice.person_type
							.equals("facebook")
					|| JaldaNixSGLoginCenterTwice.person_type
							.equals("googleplus")) {
				JaldaNixSGLanguageManage
						.LemonGameLanguageManageBindAccount(context,
								JaldaNixSGLoginCenterTwice.btnUserRegister);
				JaldaNixSGLoginCenterTwice.btnUserRegister
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Message mes = new Message();
								mes.what = JaldaNixHandlerMessageNum.dialogDismiss;
								mes.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(mes);
								// The type, password and user id are read from the static fields
								// when the button is clicked, not when the listener is set, so a
								// later selection or deletion changes what gets bound.
								JaldaNixPerson lemonPerson = new JaldaNixPerson();
								lemonPerson
										.setType(JaldaNixSGLoginCenterTwice.person_type);
								lemonPerson
										.setPwd(JaldaNixSGLoginCenterTwice.person_pwd);
								lemonPerson
										.setUser_id(JaldaNixSGLoginCenterTwice.editText_userid);
								JaldaNixSGMobileMain
										.MobileMain(
												context,
												JaldaNixSGLoginCenter.ilemonLoginCenterListener,
												JaldaNixSGMobileMain.useBindType,
												lemonPerson);
							}
						});
			} else {
				// Only this branch sets the button text to white.
				JaldaNixSGLoginCenterTwice.btnUserRegister.setTextColor(Color.WHITE);
				JaldaNixSGLoginCenterTwice.btnUserRegister.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageRegist(context));
				JaldaNixSGLoginCenterTwice.btnUserRegister
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Message mes = new Message();
								mes.what = JaldaNixHandlerMessageNum.dialogDismiss;
								mes.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(mes);
								JaldaNixPerson lemonPerson = new JaldaNixPerson();
								// Registration passes an empty JaldaNixPerson with useRegistType,
								// unlike the bind flow, which carries type, password and user id.
								JaldaNixSGMobileMain
										.MobileMain(
												context,
												JaldaNixSGLoginCenter.ilemonLoginCenterListener,
												JaldaNixSGMobileMain.useRegistType,
												lemonPerson);
							}
						});
			}
			break;
		case 2:
			// Everything below runs inside exectEvent, the callback handed to the yes/no dialog,
			// so nothing is deleted before that callback fires.
			JaldaNixDialogWithYesOrNoUtils.getInstance().showDialog(
					context,
					JaldaNixSGLanguageManage
							.LemonGameLanguageDelTitle(context),
					new DialogCallBack() {

						@Override
						public void exectEvent() {
							JaldaNixProgressDialogUtil.getInstance()
									.stopProgressDialog();
							int delIndex = data.getInt("delIndex");
							SGLog.i("要删除的对应userid："
									+ JaldaNixSGLoginCenterTwice.mOriginalValues
											.get(delIndex).getUser_id());
							// Both local tables drop this user_id before the entry leaves the
							// list, because the id is read through delIndex and remove would shift
							// the indices.
							JaldaNix.db
									.delete_lemonaccount(JaldaNixSGLoginCenterTwice.mOriginalValues
											.get(delIndex).getUser_id());
							JaldaNix.db
									.delete_lemonaccountTwice(JaldaNixSGLoginCenterTwice.mOriginalValues
											.get(delIndex).getUser_id());
							// This comparison must also come before the removal. When the deleted
							// account is the one shown, the label is emptied and person_type is
							// cleared, which triggers the fallback below. Other fields such as
							// editText_userid keep the deleted account's values until that
							// fallback overwrites them.
							if (JaldaNixSGLoginCenterTwice.mOriginalValues
									.get(delIndex)
									.getUser_id()
									.equals(JaldaNixSGLoginCenterTwice.editText_userid)) {
								JaldaNixSGLoginCenterTwice.lemontextView
										.setText("");
								JaldaNixSGLoginCenterTwice.person_type = null;
							}
							JaldaNixSGLoginCenterTwice.mOriginalValues
									.remove(delIndex);
							JaldaNixSGLoginCenterTwice.optionsAdapter
									.notifyDataSetChanged();
							// The selected account was deleted: fall back to the first remaining one
							if (JaldaNixSGLoginCenterTwice.lemontextView
									.getText().equals("")
									|| TextUtils
											.isEmpty(JaldaNixSGLoginCenterTwice.lemontextView
													.getText())) {
								// For example, with accounts [A, B, C] and B shown, deleting index
								// 1 leaves [A, C]. A then becomes the selection, and its fields,
								// label, icon and button are restored.
								JaldaNixSGLoginCenterTwice.person_nick = JaldaNixSGLoginCenterTwice.mOriginalValues
										.get(0).getNick_name();
								JaldaNixSGLoginCenterTwice.person_type = JaldaNixSGLoginCenterTwice.mOriginalValues
										.get(0).getType();
								JaldaNixSGLoginCenterTwice.person_name = JaldaNixSGLoginCenterTwice.mOriginalValues
										.get(0).getName();
								JaldaNixSGLoginCenterTwice.db_openId = JaldaNixSGLoginCenterTwice.person_name;
								JaldaNixSGLoginCenterTwice.person_pwd = JaldaNixSGLoginCenterTwice.mOriginalValues
										.get(0).getPwd();
								JaldaNixSGLoginCenterTwice.editText_userid = JaldaNixSGLoginCenterTwice.mOriginalValues
										.get(0).getUser_id();
								JaldaNixSGLoginCenterTwice.lemontextView
								.setTextColor(Color.BLACK);
								JaldaNixSGLoginCenterTwice.lemontextView
										.setText(JaldaNixSGLoginCenterTwice.person_nick);

								Message mstopup = new Message();
								mstopup.what = JaldaNixHandlerMessageNum.popupwindowDismiss;
								mstopup.obj = JaldaNixSGLoginCenterTwice.selectPopupWindow;
								JaldaNix.LemonGameHandler.sendMessage(mstopup);

								// The icon is chosen by the same type-to-drawable mapping as in
								// the selection case.
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("lemon")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_user_icon"));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("guest")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_user_icon"));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("sinaweibo")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_sina_icon"));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("qqweibo")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_tencent_icon"));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("facebook")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_facebook_icon"));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("twitter")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_twitter_icon"));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("googleplus")) {
									JaldaNixSGLoginCenterTwice.EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(
															context,
															"sg_google_icon"));
								}
								// The label and listener follow the same bind-or-register split as
								// in the selection case, redone here because person_type has just
								// changed.
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("guest")
										|| JaldaNixSGLoginCenterTwice.person_type
												.equals("facebook")
										|| JaldaNixSGLoginCenterTwice.person_type
												.equals("googleplus")) {
									JaldaNixSGLanguageManage
											.LemonGameLanguageManageBindAccount(
													context,
													JaldaNixSGLoginCenterTwice.btnUserRegister);
								} else {
									JaldaNixSGLoginCenterTwice.btnUserRegister
											.setText(JaldaNixSGLanguageManage
													.LemonGameLanguageManageRegist(context));
								}
								if (JaldaNixSGLoginCenterTwice.person_type
										.equals("guest")
										|| JaldaNixSGLoginCenterTwice.person_type
												.equals("facebook")
										|| JaldaNixSGLoginCenterTwice.person_type
												.equals("googleplus")) {
									JaldaNixSGLoginCenterTwice.btnUserRegister
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													Message mes = new Message();
													mes.what = JaldaNixHandlerMessageNum.dialogDismiss;
													mes.obj = JaldaNixSGLoginCenterTwice.dialog;
													JaldaNix.LemonGameHandler
															.sendMessage(mes);
													JaldaNixPerson lemonPerson = new JaldaNixPerson();
													lemonPerson
															.setType(JaldaNixSGLoginCenterTwice.person_type);
													lemonPerson
															.setPwd(JaldaNixSGLoginCenterTwice.person_pwd);
													lemonPerson
															.setUser_id(JaldaNixSGLoginCenterTwice.editText_userid);
													JaldaNixSGMobileMain
															.MobileMain(
																	context,
																	JaldaNixSGLoginCenter.ilemonLoginCenterListener,
																	JaldaNixSGMobileMain.useBindType,
																	lemonPerson);
												}
											});
								} else {
									JaldaNixSGLoginCenterTwice.btnUserRegister
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													Message mes = new Message();
													mes.what = JaldaNixHandlerMessageNum.dialogDismiss;
													mes.obj = JaldaNixSGLoginCenterTwice.dialog;
													JaldaNix.LemonGameHandler
															.sendMessage(mes);
													JaldaNixPerson lemonPerson = new JaldaNixPerson();
													JaldaNixSGMobileMain
															.MobileMain(
																	context,
																	JaldaNixSGLoginCenter.ilemonLoginCenterListener,
																	JaldaNixSGMobileMain.useRegistType,
																	lemonPerson);
												}
											});
								}

							}
							SGLog.i("列表长度："
									+ JaldaNixSGLoginCenterTwice.mOriginalValues
											.size());
							// For example, deleting one of two accounts leaves a size of 1. The
							// picker and the dialog are then both dismissed and the first login
							// center opens. With three accounts to start, the user stays on this
							// screen.
							if (JaldaNixSGLoginCenterTwice.mOriginalValues
									.size() == 1) {
								Message mstopup = new Message();
								mstopup.what = JaldaNixHandlerMessageNum.popupwindowDismiss;
								mstopup.obj = JaldaNixSGLoginCenterTwice.selectPopupWindow;
								JaldaNix.LemonGameHandler.sendMessage(mstopup);

								Message mes = new Message();
								mes.what = JaldaNixHandlerMessageNum.dialogDismiss;
								mes.obj = JaldaNixSGLoginCenterTwice.dialog;
								JaldaNix.LemonGameHandler.sendMessage(mes);
								JaldaNixSGLoginCenterFirst
										.lemonLoginCenterFirst(
												context,
												JaldaNixSGLoginCenter.ilemonLoginCenterListener);
							}
						}

					});
			break;
		}
	}
}
