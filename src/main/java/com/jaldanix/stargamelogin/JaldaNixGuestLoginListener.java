/*
 * Handles the reply to a guest login request. On code 0 it sends an AutoRegist tracking event,
 * closes the login dialog, asks for the notice, and keeps user_id, sign and the raw reply in
 * JaldaNix's static login fields. The reply's need_bind value decides how the account is stored: 0
 * saves it under the tag "lemon" with the server's user_name, and any other number saves it under
 * the tag "guest" with a generated nick. In both cases the name column gets "guest" and the
 * password column gets the sign. Every callback stops the progress dialog and reports once to the
 * login center listener with the tag "guest".
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.view.JaldaNixMyToast;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;
import com.jaldanix.android.ad.JaldaNixADFunction;
import com.jaldanix.android.ad.JaldaNixAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class JaldaNixGuestLoginListener implements JaldaNix.IRequestListener {
	private final Context							context;
	/**
	 * Gets the final code and message from every callback, tagged "guest".
	 */
	private final JaldaNix.ILemonLoginCenterListener	lemonloginCenterListener;

	JaldaNixGuestLoginListener(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener) {
		this.context = context;
		this.lemonloginCenterListener = lemonloginCenterListener;
	}

	@Override
	public void onComplete(int code, String msg, String data) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		if (code != 0) {
			// Failures show the server message as a toast and skip all tracking, state and
			// storage.
			JaldaNixMyToast.showMessage(context, msg);
		}

		if (code == 0) {
			// Sent before anything is parsed, so it fires for every code-0 reply, even one that
			// later fails to parse.
			JaldaNixAdstrack.get_adsTrack(context, JaldaNix.GAME_ID,
					JaldaNix.UNION_ID, JaldaNix.ActionNameAutoRegist);
			// These are queued on the handler and run later, so the dialog closes even when
			// parsing fails.
			Message message = new Message();
			message.what = JaldaNixHandlerMessageNum.dialogDismiss;
			message.obj = JaldaNixSGLoginCenterTwice.dialog;
			JaldaNix.LemonGameHandler.sendMessage(message);

			Message mes = new Message();
			mes.what = JaldaNixHandlerMessageNum.NoticeShow;
			mes.obj = context;
			JaldaNix.LemonGameHandler.sendMessage(mes);
			try {
				// Parsed with JaldaNixUtil.parseJson rather than new JSONObject; anything it
				// throws is caught below.
				JSONObject json_data = JaldaNixUtil.parseJson(data);
				String user_id = json_data.getString("user_id");
				String sign = json_data.getString("sign");
				JaldaNix.LOGIN_AUTH_USERID = user_id;
				JaldaNix.LOGIN_AUTH_TOKEN = sign;
				JaldaNix.LOGIN_AUTH_DATA = data;

				String need_bind = json_data.getString("need_bind");
				// A non-numeric need_bind makes Integer.parseInt throw, and the catch takes it, so
				// no account row is written. The login fields set just above stay assigned.
				int numInt = Integer.parseInt(need_bind);
				if (numInt == 0) {
					// need_bind 0: the server's user_name becomes the stored nick, under the tag
					// "lemon".
					String userName = json_data.getString("user_name");
					if (JaldaNix.db.isLemonAccountMissing(user_id) == false) {
						SGLog.i("33333333");
						// The password column receives the sign token just stored in
						// LOGIN_AUTH_TOKEN.
						JaldaNix.db.updateLemonData("lemon", userName, "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					} else {
						JaldaNix.db.insert_lemonaccount_pwd("lemon", userName, "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					}
					// Zero rows in the Twice table leads to an insert; any rows lead to an update.
					Cursor twice = JaldaNix.db.select_lemonaccountTwice();
					int twiceCount = twice.getCount();
					twice.close();
					if (twiceCount == 0) {
						SGLog.i("4444444");
						JaldaNix.db.insert_lemonaccount_pwdTwice("lemon", userName, "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					} else {
						SGLog.i("555555555");
						JaldaNix.db.updateLemonDataTwice("lemon", userName, "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					}
				} else {
					// Any other need_bind: the nick is "guest" followed by the id, so user_id
					// "1024" gives "guest1024".
					StringBuilder sb = new StringBuilder();
					sb.append("guest").append(user_id);

					if (JaldaNix.db.isLemonAccountMissing(user_id) == false) {
						JaldaNix.db.updateLemonData("guest", sb.toString(), "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					} else {
						JaldaNix.db.insert_lemonaccount_pwd("guest", sb.toString(), "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					}
					// Same Twice-table rule as above: insert when the count is 0, otherwise
					// update.
					Cursor twice = JaldaNix.db.select_lemonaccountTwice();
					int twiceCount = twice.getCount();
					twice.close();
					if (twiceCount == 0) {
						JaldaNix.db.insert_lemonaccount_pwdTwice("guest", sb.toString(), "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					} else {
						JaldaNix.db.updateLemonDataTwice("guest", sb.toString(), "guest",
								JaldaNix.LOGIN_AUTH_TOKEN, user_id);
					}
				}
			} catch (Exception e) {
				// The error is only logged, so AdjustLogin and the listener call below still run.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				SGLog.e("Parse Json error:" + e.getMessage());
			}
			JaldaNixADFunction.AdjustLogin();
		}
		// Reached for every code, forwarding the server's code, msg and data unchanged.
		lemonloginCenterListener.onComplete("guest", code, msg, data);
	}

	@Override
	public void onIOException(IOException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -2 reports an I/O failure, with an empty data string.
		lemonloginCenterListener.onComplete("guest", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -3 reports a missing file or resource.
		lemonloginCenterListener.onComplete("guest", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		// -4 reports a malformed request URL.
		lemonloginCenterListener.onComplete("guest", -4, e.getMessage(), "");
	}

}
