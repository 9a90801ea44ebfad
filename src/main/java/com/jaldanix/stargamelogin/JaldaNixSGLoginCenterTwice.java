/*
 * Shows the returning-player login dialog. It fills the account field with a saved account from
 * the local database, offers the other saved accounts in a drop-down popup, and on login sends the
 * request that matches the chosen account's type. lemonLoginCenter builds or reuses the dialog,
 * shows the stored account, wires every button and asks the shared game handler to show the
 * dialog. It then calls initPopuWindow, which fills the popup list through initDatas. The chosen
 * account lives in the static person_type, person_name, person_nick and person_pwd fields. The
 * display code, the popup's handler and UserLoginClickListener all read and write those fields,
 * and the listener reads them at click time. lemonLoginCenter must run before any click, because
 * it binds the static views that the listeners use.
 */
package com.jaldanix.stargamelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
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
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.webview.findpwd.JaldaNixForgetPwdObject;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnFacebook;
import com.jaldanix.stargamelogin.authorization.LemonGameLemonBtn.JaldaNixSGBtnGooglePlus;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.mobileRegist.JaldaNixSGMobileMain;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.ArrayList;
import java.util.HashMap;

public class JaldaNixSGLoginCenterTwice {
	/**
	 * Log tag for the debug lines that trace the account row shown in the text field.
	 */
	private static final String TAG = "LemonGameLemonLoginCenterTwice";
	
	/**
	 * Built on the first call from an activity and reused by its later calls; a call from another
	 * activity builds a new one.
	 */
	public static Dialog dialog = null;
	/**
	 * Measured width of the account field, copied in initPopuWindow and used as the popup width
	 * only when a new PopupWindow is created.
	 */
	private static int pwidth;
	/**
	 * Container of the account field in the current dialog: it is measured for the popup width, it
	 * anchors the drop-down, and its background changes when the popup opens and closes.
	 */
	private static RelativeLayout parent;
	/**
	 * Shows the nick of the account the login button will use; lemonLoginCenter rebinds it to each
	 * dialog it sets up.
	 */
	static TextView lemontextView;
	/**
	 * Icon beside the account text; its background is chosen from the account type string.
	 */
	static ImageView EditTextImage;
	
	
	/**
	 * Its label and click action switch between bind and register, depending on the type of the
	 * account shown.
	 */
	static Button btnUserRegister;
	
	/**
	 * Set true when the popup is opened from the pull button or the field, and set false by the
	 * dismiss listener; it keeps a second tap from opening the popup again.
	 */
	static boolean popupShowing = false; 
	/**
	 * Backing list for the popup adapter. initDatas clears it before refilling it, so repeated
	 * calls do not duplicate rows, and its last entry is always the "other" item.
	 */
	static ArrayList<JaldaNixPerson> mOriginalValues = new ArrayList<JaldaNixPerson>();
	public static PopupWindow selectPopupWindow = null;
	/**
	 * The account the login button acts on. It is set from the database in lemonLoginCenter, by
	 * the handler built in initPopuWindow, and by UserLoginClickListener as a fallback when
	 * person_type is null.
	 */
	static String person_type,person_nick,person_name,person_pwd;
	/**
	 * Holds the account column of the last row that lemonLoginCenter read; initDatas declares a
	 * local of the same name and does not change this field.
	 */
	public static String db_openId;
	/**
	 * Nick of the last row read by any of the three database loops. initDatas runs last in
	 * lemonLoginCenter, so afterwards this holds the nick of the last saved account.
	 */
	static String db_nick;
	/**
	 * User id of the account shown in the field; it is passed to the bind screen.
	 */
	static String editText_userid;
	/**
	 * Replaced on every initPopuWindow call with an adapter over mOriginalValues.
	 */
	static JaldaNixSGOptionsAdapter optionsAdapter = null;
	private static ListView listView = null;
	/**
	 * Recreated on the main looper by each initPopuWindow call.
	 */
	private static Handler handler;
	/**
	 * Builds one JaldaNixPerson per saved row, taking type, nick, pwd and user_id, with the
	 * account column as its name. It then appends an "other" entry labelled from a string
	 * resource, with an empty name and password. Any exception while reading goes to
	 * JaldaNixExceptionUtil, and the "other" entry is still added. For example, two saved rows
	 * give three entries, and a failed query gives one.
	 */
	private static void initDatas(final Context context) {
		// The list is static and is shared with the adapter, so it must be emptied before it is
		// refilled.
		mOriginalValues.clear();
		try {
			Cursor c = JaldaNix.db.select_lemonaccount_Cursor();
			// The inner while reads every row on the first outer pass. Later passes find the
			// cursor past its end and add nothing, so each row is added once. With three rows, i=0
			// adds all three, and i=1 and i=2 add none.
			for (int i = 0; i < c.getCount() && c != null; i++) {
				while (c.moveToNext()) {
					int type = c.getColumnIndex("type");
					int nick = c.getColumnIndex("nick");
					int name = c.getColumnIndex("account");
					int pwd = c.getColumnIndex("pwd");
					int userid = c.getColumnIndex("user_id");
					String db_type = c.getString(type);
					db_nick = c.getString(nick);
					// This local shadows the static db_openId, while db_nick above is the static
					// field and ends up holding this list's last nick.
					String db_openId = c.getString(name);
					String db_pwd = c.getString(pwd);
					String db_userid = c.getString(userid);
					SGLog.i(db_type);
					SGLog.i(db_nick);
					SGLog.i(db_openId);
					SGLog.i(db_userid);
					JaldaNixPerson info = new JaldaNixPerson();
					info.setType(db_type);
					info.setNick_name(db_nick);
					info.setName(db_openId);
					info.setPwd(db_pwd);
					info.setUser_id(db_userid);
					mOriginalValues.add(info);
				}

			}
			c.close();
		} catch (Exception e) {
			JaldaNixExceptionUtil.handle(e);
		}
		
		// Appended after the try block, so it is present even when the database read throws.
		JaldaNixPerson info = new JaldaNixPerson();
		info.setType("other");
		info.setNick_name(context.getString(StarGameRhelper.getStringResIDByName(context,"other_account_login")));
		info.setName("");
		info.setPwd("");
		mOriginalValues.add(info);
	
	}

	/**
	 * Rebuilds the list data and adapter on every call, but the PopupWindow is created once. Later
	 * calls give it the new list and keep the first call's width.
	 */
	private static void  initPopuWindow(final Context context) {
		
		// Must run first, so that mOriginalValues is filled before the adapter below wraps it.
		initDatas(context);
		// Sets person_type and person_name from a JaldaNixPerson; the drop-down list hands its picks to AccountSwitchHandler
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// what 0 sets only the type and leaves person_name as it was. Values 1 to 7 also
				// take the name from the JaldaNixPerson in msg.obj. Any other value changes
				// nothing.
				switch (msg.what) {
				
				case 0:
					person_type = "other";
					
					break;
				case 1:
					person_type = "lemon";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					SGLog.i("person_name" + person_name);
					break;
				case 2:
					person_type = "guest";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					break;
				case 3:
					person_type = "sina";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					break;
				case 4:
					person_type = "qqWap";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					break;
				case 5:
					person_type = "facebook";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					break;
				case 6:
					person_type = "twitter";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					break;
				case 7:
					person_type = "google";
					person_name = ((JaldaNixPerson) msg.obj).getName();
					break;
				default:
					break;
				}
				
			}
		};
		
		// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so this yields the field's desired
		// width even before the dialog has been laid out.
		parent.measure(0, 0);
		int width = parent.getMeasuredWidth();
		SGLog.i("parent_width:" +width);
		pwidth = width;
		
		// Inflated with no root, so the size comes from the PopupWindow and not from the layout's
		// root parameters.
		View accountOptionsView = ((Activity) context).getLayoutInflater().inflate(StarGameRhelper.getLayoutResIDByName(context, "sg_skinlayout_root_twice_options"),  null);
		listView = (ListView) accountOptionsView.findViewById(StarGameRhelper.getIdResIDByName(context, "list"));
		listView.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context, "com_lemongame_listskin"));
		// List picks go to AccountSwitchHandler on the main looper, bound to this context, rather
		// than to the handler built above.
		optionsAdapter = new JaldaNixSGOptionsAdapter(context, new AccountSwitchHandler(Looper.getMainLooper(), context), mOriginalValues);
		listView.setAdapter(optionsAdapter);
		
		
		// Created on the first call from an activity; pwidth from its later measurements does not resize it.
		if(selectPopupWindow == null || selectPopupWindow.getContentView().getContext() != context){
			
			// Built with focusable set true, so the popup takes focus and input while it is shown.
			selectPopupWindow = new PopupWindow(accountOptionsView, pwidth,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			// Swaps in the freshly inflated list view; the window keeps the width it was created
			// with.
			selectPopupWindow.setContentView(accountOptionsView);
		}
		SGLog.i("slectwindow_width:" +selectPopupWindow.getWidth());
		selectPopupWindow.setOutsideTouchable(true);
		// A non-null background lets the popup close on an outside touch or the back key on older
		// platform versions.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
	
		
	}
	
	/**
	 * Context must be an Activity, since it is cast for runOnUiThread, isFinishing and the layout
	 * inflater. The listener goes to the Facebook and Google flows and to the login button; the
	 * bind and register paths use JaldaNixSGLoginCenter's listener instead. The method reuses or
	 * builds the dialog, shows the stored account, posts dialogShow, and then builds the popup and
	 * its listeners.
	 */
	public static void lemonLoginCenter(final Context context, final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener){
		
		// The dialog wraps the context it was built with, so comparing that wrapper's base context
		// with the caller tells whether the cached dialog belongs to this activity.
		if(dialog==null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context){
		// The theme is looked up by name at runtime from the app's own package.
		dialog = new Dialog(
				 context,
				context.getResources().getIdentifier(
						"Translucent_NoTitle", "style",
						context.getPackageName()));
		dialog.setContentView(StarGameRhelper.getLayoutResIDByName(context, "sg_skinlayout_root_twice"));
		
		}
		
		// The back key does not close the dialog; the shown code closes it by posting
		// dialogDismiss to the game handler.
		dialog.setCancelable(false);
		
		// When the dialog is reused, these are the same view objects, and each setOnClickListener
		// below replaces the listener set by an earlier call.
		Button btnFacebookLogin = (Button) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
		Button btnGoogle = (Button)dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "lemongooglelogin"));
	    Button findpwd=(Button) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "findpwd"));
	    ImageView root1_logo=(ImageView) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "root1_logo"));
	    // Opens the password-recovery activity from the caller's context, and the dialog stays as
	    // it is.
	    findpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, JaldaNixForgetPwdObject.class);
				context.startActivity(intent);
				
			}
		});
	    
		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog starts before the Facebook flow is handed the listener; this
				// class does not stop it on this path.
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnFacebook.LemonGameLemonbtnfacebook(context, lemonloginCenterListener);
			}
		});

		btnGoogle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JaldaNixProgressDialogUtil.getInstance().startProgressDialog(context);
				JaldaNixSGBtnGooglePlus.LemonGameLemonbtngoogleplus(context, lemonloginCenterListener);
			}
		});

		
        // Stored in static fields so that the popup code and the login listener can reach these
        // views; each call rebinds them to the current dialog.
        parent = (RelativeLayout) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "parent"));
		lemontextView = (TextView)dialog
				.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonTwiceEditTextInput"));
		EditTextImage = (ImageView) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "editTextImage"));
		final Button lemonbtnpull = (Button) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonbtnpull"));
		// Enter and exit animations for the pull button, loaded by name and set to play at a
		// constant rate.
		final Animation enterAnim = AnimationUtils.loadAnimation(context,StarGameRhelper.getAnimResIDByName(context, "sg_animation_top_enter"));
		LinearInterpolator enterlin = new LinearInterpolator();
		enterAnim.setInterpolator(enterlin);
	
		final Animation exitAnim = AnimationUtils.loadAnimation(context,StarGameRhelper.getAnimResIDByName(context, "sg_animation_top_exit"));
		LinearInterpolator exitlin = new LinearInterpolator();
		exitAnim.setInterpolator(exitlin);
		
		
		final Button btnUserLogin = (Button) dialog.findViewById(StarGameRhelper.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = (Button) dialog.findViewById(StarGameRhelper
				.getIdResIDByName(context, "lemonregist"));
		
	
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					JaldaNixSGLanguageManage.LemonGameLanguageManageLogin(context, btnUserLogin);
					btnUserRegister.setText(JaldaNixSGLanguageManage.LemonGameLanguageManageRegist(context));
					// Padding in pixels: 10 left, 12 top, 0 right and 8 bottom.
					lemontextView.setPadding(10, 12, 0, 8);

				}
			});
			
		
		
		// The counts of these two tables decide which source fills the field. The "twice" table is
		// used first, then the full account table when the first is empty; when both are empty,
		// the field keeps what it already had.
		Cursor c_lemonAccount = JaldaNix.db.select_lemonaccount();
		Cursor c_lemonAccountTwice = JaldaNix.db.select_lemonaccountTwice_Cursor();
		SGLog.i("editText中数据："+c_lemonAccountTwice.getCount());
		SGLog.i("下拉列表中数据："+c_lemonAccount.getCount());
		// Both start at 0, so a null cursor counts as an empty table.
		int c_lemonAccount_int,c_lemonAccountTwice_int;
		
		c_lemonAccount_int = 0;
		c_lemonAccountTwice_int = 0;
		if(c_lemonAccount != null )
		{
			c_lemonAccount_int = c_lemonAccount.getCount();
			c_lemonAccount.close();
		}
		
		if(c_lemonAccountTwice != null)
		{
			c_lemonAccountTwice_int = c_lemonAccountTwice.getCount();
			c_lemonAccountTwice.close();
		}
	
		SGLog.i("editText中数据数量："+c_lemonAccountTwice_int);
		SGLog.i("下拉列表中数据数量："+c_lemonAccount_int);
		// With a twice count of 1, that row is shown. With a twice count of 0 and an account count
		// of 3, all three rows are walked and the last one wins. With both counts at 0, neither
		// branch runs and person_type keeps any earlier value.
		if(c_lemonAccountTwice_int != 0)
		{
	
			try {
				// Queried again because the cursor used for counting was already closed.
				Cursor c = JaldaNix.db.select_lemonaccountTwice_Cursor();
				// Each row overwrites the person fields and resets the register button, so the
				// last row read decides what is shown and what the login and bind actions use.
				for (int i = 0; i < c.getCount() && c != null; i++) {
					while (c.moveToNext()) {

						int type = c.getColumnIndex("type");
						int nick = c.getColumnIndex("nick");
						int name = c.getColumnIndex("account");
						int pwd = c.getColumnIndex("pwd");
						int userid = c.getColumnIndex("user_id");
						String db_type = c.getString(type);
						db_nick = c.getString(nick);
						db_openId = c.getString(name);
						String db_pwd = c.getString(pwd);
						String db_userid = c.getString(userid);
						editText_userid = db_userid;
					
						SGLog.d(TAG,"edittext:" + db_type);
						SGLog.d(TAG,"edittext:" + db_nick);
						SGLog.d(TAG,"edittext:" + db_openId);
						SGLog.d(TAG,"edittext:" + editText_userid);
						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								lemontextView.setText(person_nick);
								// "lemon" and "guest" share the user icon. A type matching none of
								// these checks leaves the previous background in place.
								if (person_type.equals("lemon")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_user_icon"));
								}
								if (person_type.equals("guest")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_user_icon"));
								}
								if (person_type.equals("sinaweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_sina_icon"));
								}
								if (person_type.equals("qqweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_tencent_icon"));
								}
								if (person_type.equals("facebook")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_facebook_icon"));
								}
								if (person_type.equals("twitter")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_twitter_icon"));
								}
								if (person_type.equals("googleplus")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_google_icon"));
								}

							}
						});
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Guest, facebook and googleplus accounts get the bind label;
								// every other type gets the register label.
								if (person_type.equals("guest")
										|| person_type.equals("facebook")
										|| person_type.equals("googleplus")) {
									JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context,
											btnUserRegister);
								} else {
									btnUserRegister.setText(JaldaNixSGLanguageManage
											.LemonGameLanguageManageRegist(context));
								}

							}
						});
						
				        // The action is chosen once, at setup, from the type read here. The bind
				        // data inside is read from the static fields only when the button is
				        // clicked.
				        if (person_type.equals("guest")
								|| person_type.equals("facebook")
								|| person_type.equals("googleplus")) {
							btnUserRegister.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Every action that leaves this dialog first posts dialogDismiss
									// with the dialog to JaldaNix.LemonGameHandler, then opens the
									// next screen.
									Message msg = new Message();
									msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
									msg.obj = dialog;
									JaldaNix.LemonGameHandler
											.sendMessage(msg);
									JaldaNixPerson info = new JaldaNixPerson();
									// The bind request carries the type, password and user id, but
									// not the name or nick.
									info.setType(person_type);
									info.setPwd(person_pwd);
									info.setUser_id(editText_userid);

									// Passes JaldaNixSGLoginCenter's listener, not the one given
									// to lemonLoginCenter.
									JaldaNixSGMobileMain.MobileMain(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener,
											JaldaNixSGMobileMain.useBindType, info);

								}
							});
						} else {
							btnUserRegister.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Message msg = new Message();
									msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
									msg.obj = dialog;
									JaldaNix.LemonGameHandler
											.sendMessage(msg);
									JaldaNixPerson info = new JaldaNixPerson();
									// Register starts from an empty JaldaNixPerson.
									JaldaNixSGMobileMain.MobileMain(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener,
											JaldaNixSGMobileMain.useRegistType, info);
	
								}
							});
						}
				        person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;
						SGLog.i("进入1");
						SGLog.i("person_type:" + person_type);
					}
	
				}
				c.close();
			} catch (Exception e) {
				JaldaNixExceptionUtil.handle(e);
			}

		}else if(c_lemonAccountTwice_int == 0 && c_lemonAccount_int != 0)
		{
			try {
				// Reads the full saved-account table that the popup list is also built from.
				Cursor c = JaldaNix.db.select_lemonaccount();
				for (int i = 0; i < c.getCount() && c != null; i++) {
					while (c.moveToNext()) {

						int type = c.getColumnIndex("type");
						int nick = c.getColumnIndex("nick");
						int name = c.getColumnIndex("account");
						int pwd = c.getColumnIndex("pwd");
						int userid = c.getColumnIndex("user_id");
						String db_type = c.getString(type);
						db_nick = c.getString(nick);
						db_openId = c.getString(name);
						String db_pwd = c.getString(pwd);
						String db_userid = c.getString(userid);
					
						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;
						// This branch stores the user id with the other person fields, before the
						// UI work is queued.
						editText_userid = db_userid;
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								lemontextView.setText(person_nick);
								if (person_type.equals("lemon")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_user_icon"));
								}
								if (person_type.equals("guest")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_user_icon"));
								}
								if (person_type.equals("sinaweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_sina_icon"));
								}
								if (person_type.equals("qqweibo")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_tencent_icon"));
								}
								if (person_type.equals("facebook")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_facebook_icon"));
								}
								if (person_type.equals("twitter")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_twitter_icon"));
								}
								if (person_type.equals("googleplus")) {
									EditTextImage
											.setBackgroundResource(StarGameRhelper
													.getDrawableResIDByName(context, "sg_google_icon"));
								}

							}
						});
						SGLog.i("进入2");
						SGLog.i("person_type:" + person_type);
						// In this branch, the register label is set on the calling thread rather
						// than through runOnUiThread.
						if (person_type.equals("guest")
								|| person_type.equals("facebook")
								|| person_type.equals("googleplus")) {
							
							
							JaldaNixSGLanguageManage.LemonGameLanguageManageBindAccount(context,
									btnUserRegister);
						} else {
							btnUserRegister.setText(JaldaNixSGLanguageManage
									.LemonGameLanguageManageRegist(context));
						
						}
				        if (person_type.equals("guest")
								|| person_type.equals("facebook")
								|| person_type.equals("googleplus")) {
							btnUserRegister.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Message msg = new Message();
									msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
									msg.obj = dialog;
									JaldaNix.LemonGameHandler
											.sendMessage(msg);
									JaldaNixPerson info = new JaldaNixPerson();
									info.setType(person_type);
									info.setPwd(person_pwd);
									info.setUser_id(editText_userid);

									JaldaNixSGMobileMain.MobileMain(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener,
											JaldaNixSGMobileMain.useBindType, info);

								}
							});
						} else {
							btnUserRegister.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Message msg = new Message();
									msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
									msg.obj = dialog;
									JaldaNix.LemonGameHandler
											.sendMessage(msg);
									JaldaNixPerson info = new JaldaNixPerson();
									JaldaNixSGMobileMain.MobileMain(context,JaldaNixSGLoginCenter.ilemonLoginCenterListener,
											JaldaNixSGMobileMain.useRegistType, info);

								}
							});
						}
						person_type = db_type;
						person_name = db_openId;
						person_nick = db_nick;
						person_pwd = db_pwd;
						SGLog.i("进入2");
						SGLog.i("person_type:" + person_type);
						
					}

				}
				c.close();
			} catch (Exception e) {
				JaldaNixExceptionUtil.handle(e);
			}

			
		}
		
		// The pull button starts in its "up" image; opening and dismissing the popup set the same
		// image again.
		lemonbtnpull.setBackgroundResource(StarGameRhelper
				.getDrawableResIDByName(context, "sg_btn_up"));

		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		
		// The dialog is shown by the shared game handler with dialogShow, and only while the
		// activity is not finishing.
		if (!((Activity) context).isFinishing()) {
			Message msg = new Message();
			msg.what = JaldaNixHandlerMessageNum.dialogShow;
			msg.obj = dialog;
			JaldaNix.LemonGameHandler.sendMessage(msg);
		}
		
		// Must run after parent is bound above, and it leaves selectPopupWindow non-null, which
		// the next line relies on.
		initPopuWindow(context);
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing first makes the exit animation replace any enter animation that is
				// still running.
				lemonbtnpull.clearAnimation();
				if (exitAnim != null) {
					lemonbtnpull.startAnimation(exitAnim);
				}

				// Removes the field highlight that opening the popup set.
				parent.setBackgroundDrawable(null);
				lemonbtnpull.setBackgroundResource(StarGameRhelper
						.getDrawableResIDByName(context,
								"sg_btn_up"));
				
				// Every dismissal reports the popup to the shared game handler with popupwindowDismiss and
				// re-arms the pull button by clearing popupShowing.
				Message msg = new Message();
				msg.what = JaldaNixHandlerMessageNum.popupwindowDismiss;
				// Here msg.obj is the popup window, not the dialog.
				msg.obj = selectPopupWindow;
				JaldaNix.LemonGameHandler.sendMessage(msg);
				popupShowing = false;

			}

		});

		lemonbtnpull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the popup is showing, further taps are ignored; the dismiss listener
				// clears popupShowing so the next tap reopens it.
				if (popupShowing) {

				} else {
					SGLog.i("此时向上");
					lemonbtnpull.clearAnimation();
					if (exitAnim != null) {
						// The enter animation plays on open; the dismiss listener plays the exit
						// animation.
						lemonbtnpull.startAnimation(enterAnim);
					}
					parent.setBackgroundResource(StarGameRhelper
									.getDrawableResIDByName(context,
											"sg_bg_edit"));
					lemonbtnpull.setBackgroundResource(StarGameRhelper
							.getDrawableResIDByName(context,
									"sg_btn_up"));
					// Opens 0 px across and 10 px below the field; update then applies the
					// window's current settings.
					selectPopupWindow.showAsDropDown(parent, 0, 10);
					selectPopupWindow.update();
					popupShowing = true;

				}
				
			}

		});
		// Tapping the field behaves exactly like tapping the pull button.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupShowing) {

				} else {
					SGLog.i("此时向上");
					lemonbtnpull.clearAnimation();
					if (exitAnim != null) {
						lemonbtnpull.startAnimation(enterAnim);
					}
					parent.setBackgroundResource(StarGameRhelper
							.getDrawableResIDByName(context,
									"sg_bg_edit"));
					lemonbtnpull.setBackgroundResource(StarGameRhelper
							.getDrawableResIDByName(context,
									"sg_btn_up"));
					selectPopupWindow.showAsDropDown(parent, 0, 10);
					selectPopupWindow.update();
					popupShowing = true;
				}
				
			}
		});

		// 点击登陆：按账号类型登录当前显示的账号
		btnUserLogin.setOnClickListener(new UserLoginClickListener(context, lemonloginCenterListener));

		
	}

	/**
	 * Handles the login tap using whatever the static person fields hold at click time, so a pick
	 * made in the popup after setup is honoured. Its context must be the one the dialog was built
	 * for, since it drives the progress dialog and the device lookups.
	 */
	static class UserLoginClickListener implements View.OnClickListener {
		private final Context context;
		private final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener;

		UserLoginClickListener(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
			this.context = context;
			this.lemonloginCenterListener = lemonloginCenterListener;
		}

		@Override
		public void onClick(View v) {
			// Started at once; this listener stops it only when the chosen branch finds no account
			// type at all.
			JaldaNixProgressDialogUtil.getInstance().startProgressDialog(this.context);
			// When nothing set a type (for example, both tables were empty), this falls back to
			// the record returned by select_lemonaccountTwiceNick and reads its keys type, nick,
			// name and pwd.
			if (JaldaNixSGLoginCenterTwice.person_type == null) {
				HashMap<String, String> map = JaldaNix.db.select_lemonaccountTwiceNick();
				JaldaNixSGLoginCenterTwice.person_type = map.get("type");
				JaldaNixSGLoginCenterTwice.person_nick = map.get("nick");
				JaldaNixSGLoginCenterTwice.person_name = map.get("name");
				JaldaNixSGLoginCenterTwice.person_pwd = map.get("pwd");
				SGLog.i("默认：" + JaldaNixSGLoginCenterTwice.person_type);
				SGLog.i("默认：" + JaldaNixSGLoginCenterTwice.person_nick);
				SGLog.i("默认：" + JaldaNixSGLoginCenterTwice.person_name);
				// The password is logged masked, or as null when absent.
				SGLog.i("默认：" + (JaldaNixSGLoginCenterTwice.person_pwd == null ? null : "******"));
			}
			SGLog.i("person_type2:" + JaldaNixSGLoginCenterTwice.person_type);
			if (JaldaNixSGLoginCenterTwice.person_type != null) {
				if (JaldaNixSGLoginCenterTwice.lemontextView.getText().toString().trim() == null) {
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				}
				// A "lemon" account whose name is anything other than "guest" logs in with its
				// name and password at API_LOGIN_URL. This needs person_name to be non-null.
				if ((JaldaNixSGLoginCenterTwice.person_type.equals("lemon")) && (!JaldaNixSGLoginCenterTwice.person_name.equals("guest"))) {
					Bundle parameters = new Bundle();
					parameters.putString("username", JaldaNixSGLoginCenterTwice.person_name);
					parameters.putString("password", JaldaNixSGLoginCenterTwice.person_pwd);
					parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(this.context));
					parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(this.context));
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					// A fixed SDK version string is sent with every request branch.
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_LOGIN_URL, parameters, "POST", new LoginRequestListener(this.context, this.lemonloginCenterListener));
				} else if ((JaldaNixSGLoginCenterTwice.person_type.equals("guest")) || ((JaldaNixSGLoginCenterTwice.person_type.equals("lemon")) && (JaldaNixSGLoginCenterTwice.person_name.equals("guest")))) {
					// Guest account: registers by device mob id
					Bundle parameters = new Bundle();
					// Also taken for a "lemon" account named "guest". The sign is the md5 of the
					// mob id, game code and KEY joined in that order with no separator, and it is
					// computed from the value read on this line.
					String mobId = JaldaNixDeviceUtil.getMobID(this.context);
					parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(this.context));
					parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(this.context));
					parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					parameters.putString("sign", JaldaNixUtil.md5(mobId + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixGuestLoginListener(this.context, this.lemonloginCenterListener));
				} else if (JaldaNixSGLoginCenterTwice.person_type.equals("qqweibo")) {
					Bundle parameters = new Bundle();
					parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
					parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
					parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("expand_mark", "qq");
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					// Here the sign is built from the stored account name, not from the device mob
					// id.
					parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixQqWeiboLoginListener(this.context, this.lemonloginCenterListener));
				} else if (JaldaNixSGLoginCenterTwice.person_type.equals("sinaweibo")) {
					Bundle parameters = new Bundle();
					parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
					parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
					parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("expand_mark", "sina");
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixSinaWeiboLoginListener(this.context, this.lemonloginCenterListener));
				} else if (JaldaNixSGLoginCenterTwice.person_type.equals("facebook")) {
					Bundle parameters = new Bundle();
					parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
					parameters.putString("expand_mark", "facebook");
					parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
					parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(this.context));
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixFacebookLoginListener(this.context, this.lemonloginCenterListener));
				} else if (JaldaNixSGLoginCenterTwice.person_type.equals("googleplus")) {
					Bundle parameters = new Bundle();
					parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
					parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
					parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("expand_mark", "googleplus");
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixGooglePlusLoginListener(this.context, this.lemonloginCenterListener));
				} else if (JaldaNixSGLoginCenterTwice.person_type.equals("twitter")) {
					Bundle parameters = new Bundle();
					parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
					parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
					parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
					parameters.putString("expand_mark", "twitter");
					parameters.putString("udid2", JaldaNix.LMGooggleID);
					parameters.putString("product_id", JaldaNix.GAME_ID);
					parameters.putString("cpsid", JaldaNix.UNION_ID);
					parameters.putString("game_code", JaldaNix.GAMECODE);
					parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
					parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
					parameters.putString("SDKVersion", "Android1.1.1");
					parameters.putString("clientVersion", JaldaNix.ClientVersion);
					parameters.putString("user_lang", JaldaNix.User_Lang);
					parameters.putString("domain", JaldaNixURLMessage.domain_P);
					parameters.putString("sign", JaldaNixUtil.md5(JaldaNixSGLoginCenterTwice.person_name + JaldaNix.GAMECODE + JaldaNixURLMessage.KEY));
					JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixTwitterLoginListener(this.context, this.lemonloginCenterListener));
				}
			} else {
				// Reached only when neither the shown account nor the database fallback supplied a
				// type.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
			}
		}
	}
}
