/*
 * Handles the reply to a QQ Weibo login request. On code 0 it runs AdjustLogin, closes the login
 * dialog, asks for the notice, and keeps user_id and sign in JaldaNix's static login fields. It
 * then writes the account into both local account tables, using the profile values from
 * JaldaNixSGLoginCenterTwice's static fields. On a nonzero code it shows the server message as a
 * toast and leaves stored state alone. Every callback stops the progress dialog and reports once
 * to the login center listener with the tag "qqweibo"; the exception callbacks use codes -2, -3
 * and -4 with empty data.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class JaldaNixQqWeiboLoginListener implements JaldaNix.IRequestListener {
	private final Context							context;
	/**
	 * Receives the outcome of every callback, tagged "qqweibo".
	 */
	private final JaldaNix.ILemonLoginCenterListener	lemonloginCenterListener;

	JaldaNixQqWeiboLoginListener(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
		this.context = context;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}

	@Override
	public void onComplete(int code, String msg, String data) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		if (code != 0) {
			// The server's msg is shown, and the code is still forwarded unchanged at the end.
			JaldaNixMyToast.showMessage(this.context, msg);
		}
		if (code == 0) {
			// Runs first, before the dialog messages and before parsing, so it fires for every
			// code-0 reply, including one that later fails to parse.
			JaldaNixADFunction.AdjustLogin();
			// These messages are only queued on the handler; the dismissal and notice happen later
			// and do not wait for the storage below.
			Message message = new Message();
			message.what = JaldaNixHandlerMessageNum.dialogDismiss;
			message.obj = JaldaNixSGLoginCenterTwice.dialog;
			JaldaNix.LemonGameHandler.sendMessage(message);
			Message mes = new Message();
			mes.what = JaldaNixHandlerMessageNum.NoticeShow;
			mes.obj = this.context;
			JaldaNix.LemonGameHandler.sendMessage(mes);
			try {
				JSONObject json_data = new JSONObject(data);
				// A missing key throws before either login field is assigned, which skips all
				// table writes.
				String user_id = json_data.getString("user_id");
				String sign = json_data.getString("sign");
				JaldaNix.LOGIN_AUTH_USERID = user_id;
				// LOGIN_AUTH_DATA is not assigned in this listener, so it keeps whatever an
				// earlier login stored.
				JaldaNix.LOGIN_AUTH_TOKEN = sign;

				// Only user_id comes from the reply. The nick, name and password written are the
				// static fields of JaldaNixSGLoginCenterTwice as they stand when the reply
				// arrives.
				if (JaldaNix.db.isLemonAccountMissing(user_id) == true) {
					JaldaNix.db.insert_lemonaccount_pwd("qqweibo",
							JaldaNixSGLoginCenterTwice.person_nick,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				} else {
					if (JaldaNix.db.isLemonAccountMissing(user_id) == false) {
						JaldaNix.db.updateLemonData("qqweibo",
								JaldaNixSGLoginCenterTwice.person_nick,
								JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_pwd, user_id);
					}
				}
				// The cursor is read only for its count: 0 means insert into the Twice table, and
				// more means update.
				Cursor twice = JaldaNix.db.select_lemonaccountTwice();
				int twiceCount = twice.getCount();
				twice.close();
				if (twiceCount == 0) {
					JaldaNix.db.insert_lemonaccount_pwdTwice("qqweibo",
							JaldaNixSGLoginCenterTwice.person_nick,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				} else {
					JaldaNix.db.updateLemonDataTwice("qqweibo",
							JaldaNixSGLoginCenterTwice.person_nick,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				}
			} catch (Exception e) {
				// Caught here so the listener below is still told the server's result.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixExceptionUtil.handle(e);
			}
		}
		// Called for every code with the server's code, msg and data.
		lemonloginCenterListener.onComplete("qqweibo", code, msg, data);
	}

	@Override
	public void onIOException(IOException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -2 reports an I/O failure, with an empty data string.
		lemonloginCenterListener.onComplete("qqweibo", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -3 reports a missing file or resource.
		lemonloginCenterListener.onComplete("qqweibo", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -4 reports a malformed request URL.
		lemonloginCenterListener.onComplete("qqweibo", -4, e.getMessage(), "");
	}

}
