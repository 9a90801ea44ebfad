/*
 * Handles the reply to a Facebook login request. On code 0 it closes the login dialog, asks for
 * the notice, and keeps user_id, sign and the raw reply in JaldaNix's static login fields. It then
 * writes the account into both local account tables through JaldaNix.db, using profile values
 * taken from JaldaNixSGLoginCenterTwice's static fields, so those must be set before the reply
 * arrives. Every callback stops the progress dialog and then reports once to the login center
 * listener with the tag "facebook". The three exception callbacks report codes -2, -3 and -4 with
 * the exception text and empty data.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.utils.JaldaNixExceptionUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.ad.JaldaNixADFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class JaldaNixFacebookLoginListener implements JaldaNix.IRequestListener {
	private final Context							context;
	/**
	 * Receives the final result of every callback, including failures, so the caller learns the
	 * outcome even when parsing or storage fails.
	 */
	private final JaldaNix.ILemonLoginCenterListener	lemonloginCenterListener;

	JaldaNixFacebookLoginListener(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
		this.context = context;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}

	@Override
	public void onComplete(int code, String msg, String data) {
		SGLog.i("code:" + code);
		SGLog.i("msg:" + msg);
		
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// A nonzero code is only logged and passed through below; no toast is shown and no login
		// state or table is touched.
		if (code == 0) {
			// Both messages go through Handler.sendMessage, so they run later on the handler's
			// thread. They are posted before parsing, so a reply that fails to parse still
			// dismisses the dialog.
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
				// getString throws when a key is missing, which jumps to the catch and skips every
				// write below. The login fields are assigned only after both reads, so they keep
				// their earlier values in that case.
				String user_id = json_data.getString("user_id");
				String sign = json_data.getString("sign");
				JaldaNix.LOGIN_AUTH_USERID = user_id;
				JaldaNix.LOGIN_AUTH_TOKEN = sign;
				JaldaNix.LOGIN_AUTH_DATA = data;

				// Only user_id comes from the reply. The nick, name and password are
				// JaldaNixSGLoginCenterTwice's static fields as they are now.
				if (JaldaNix.db.isLemonAccountMissing(user_id) == true) {
					JaldaNix.db.insert_lemonaccount_pwd("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				} else {
					if (JaldaNix.db.isLemonAccountMissing(user_id) == false) {
						JaldaNix.db.updateLemonData("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
								JaldaNixSGLoginCenterTwice.person_pwd, user_id);
					}
				}
				// The cursor is only counted and closed: no rows means insert into the Twice
				// table, and any rows means update instead.
				Cursor twice = JaldaNix.db.select_lemonaccountTwice();
				int twiceCount = twice.getCount();
				twice.close();
				if (twiceCount == 0) {
					JaldaNix.db.insert_lemonaccount_pwdTwice("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				} else {
					JaldaNix.db.updateLemonDataTwice("facebook", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, user_id);
				}
			} catch (Exception e) {
				// The error is handled here, so AdjustLogin and the listener call below still run
				// after a bad reply.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				JaldaNixExceptionUtil.handle(e);
			}
			JaldaNixADFunction.AdjustLogin();
		}
		// Reached for every code, so the listener gets the server's code, msg and data exactly as
		// received.
		lemonloginCenterListener.onComplete("facebook", code, msg, data);
	}

	@Override
	public void onIOException(IOException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -2 marks an I/O failure, and data is an empty string rather than JSON.
		lemonloginCenterListener.onComplete("facebook", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -3 marks a missing file or resource.
		lemonloginCenterListener.onComplete("facebook", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -4 marks a malformed request URL.
		lemonloginCenterListener.onComplete("facebook", -4, e.getMessage(), "");
	}

}
