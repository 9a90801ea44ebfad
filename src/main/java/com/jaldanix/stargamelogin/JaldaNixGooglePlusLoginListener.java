/*
 * Handles the reply to a Google+ login request. On code 0 it closes the login dialog, asks for the
 * notice, and keeps user_id, sign and the raw reply in JaldaNix's static login fields. It then
 * writes the account into both local account tables through JaldaNix.db, using the profile values
 * held in JaldaNixSGLoginCenterTwice's static fields. On a nonzero code it shows the server
 * message as a toast and changes no stored state. Every callback stops the progress dialog and
 * then reports once to the login center listener with the tag "googleplus"; the exception
 * callbacks use codes -2, -3 and -4 with empty data.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class JaldaNixGooglePlusLoginListener implements JaldaNix.IRequestListener {
	private final Context							context;
	/**
	 * Receives the outcome of every callback, success or failure, tagged "googleplus".
	 */
	private final JaldaNix.ILemonLoginCenterListener	lemonloginCenterListener;

	JaldaNixGooglePlusLoginListener(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
		this.context = context;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}

	@Override
	public void onComplete(int code, String msg, String data) {
		SGLog.i("code:" + code);
		SGLog.i("msg:" + msg);
		
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		if (code != 0) {
			// The server's msg is shown to the user before the code is passed on unchanged at the
			// end.
			JaldaNixMyToast.showMessage(this.context, msg);
		}
		if (code == 0) {
			// sendMessage only queues these on the handler, so the dismissal and notice run later.
			// They happen even if the parsing below fails.
			Message message = new Message();
			message.what = JaldaNixHandlerMessageNum.dialogDismiss;
			message.obj = JaldaNixSGLoginCenterTwice.dialog;
			JaldaNix.LemonGameHandler.sendMessage(message);

			Message mes = new Message();
			mes.what = JaldaNixHandlerMessageNum.NoticeShow;
			mes.obj = context;
			JaldaNix.LemonGameHandler.sendMessage(mes);

			try {
				JSONObject json_data = new JSONObject(data);
				// A missing "user_id" or "sign" key throws before any login field is assigned, so
				// earlier values stay and no table is written.
				String user_id = json_data.getString("user_id");
				String sign = json_data.getString("sign");
				JaldaNix.LOGIN_AUTH_USERID = user_id;
				JaldaNix.LOGIN_AUTH_TOKEN = sign;
				JaldaNix.LOGIN_AUTH_DATA = data;

				// Only user_id comes from the reply. The nick, name and password written are
				// JaldaNixSGLoginCenterTwice's static fields when the reply arrives.
				if (JaldaNix.db.isLemonAccountMissing(user_id) == true) {
					JaldaNix.db.insert_lemonaccount_pwd("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				} else {
					if (JaldaNix.db.isLemonAccountMissing(user_id) == false) {
						JaldaNix.db.updateLemonData("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_pwd, user_id);
					}
				}
				// Only the row count matters here: zero rows leads to an insert into the Twice
				// table, and any rows lead to an update.
				Cursor twice = JaldaNix.db.select_lemonaccountTwice();
				int twiceCount = twice.getCount();
				twice.close();
				if (twiceCount == 0) {
					JaldaNix.db.insert_lemonaccount_pwdTwice("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				} else {
					JaldaNix.db.updateLemonDataTwice("googleplus", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				}
			} catch (Exception e) {
				// Handled locally, so AdjustLogin and the listener call still run after a parse or
				// database error.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixExceptionUtil.handle(e);
			}
			JaldaNixADFunction.AdjustLogin();
		}
		// Runs for every code, forwarding the server's code, msg and data.
		lemonloginCenterListener.onComplete("googleplus", code, msg, data);
	}

	@Override
	public void onIOException(IOException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -2 reports an I/O failure, with the exception message and an empty data string.
		lemonloginCenterListener.onComplete("googleplus", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -3 reports a missing file or resource.
		lemonloginCenterListener.onComplete("googleplus", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -4 reports a malformed request URL.
		lemonloginCenterListener.onComplete("googleplus", -4, e.getMessage(), "");
	}

}
