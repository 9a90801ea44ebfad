/*
 * Handles the result of a login request. A failure shows the server message as a toast. A success
 * dismisses the second login dialog, posts a notice display, stores user_id and sign as the global
 * auth state, and saves the account from JaldaNixSGLoginCenterTwice's person_name and person_pwd
 * into both local tables. Every outcome ends with one call to the caller's listener, tagged
 * "login". Transport exceptions become the codes -2, -3 and -4, each with an empty info string.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class LoginRequestListener implements JaldaNix.IRequestListener {
	private final Context context;
	private final JaldaNix.ILemonLoginCenterListener listener;

	LoginRequestListener(
			Context context,
			JaldaNix.ILemonLoginCenterListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Any nonzero errorcode counts as failure, and the progress dialog is stopped first on every
	 * path.
	 */
	public void onComplete(int errorcode, String message, String infojson) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		if (errorcode != 0) {
			// 登录失败
			JaldaNixMyToast.showMessage(context, message);
		}

		if (errorcode == 0) {
			// 登录成功
			Message mes = new Message();
			mes.what = JaldaNixHandlerMessageNum.dialogDismiss;
			mes.obj = JaldaNixSGLoginCenterTwice.dialog;
			JaldaNix.LemonGameHandler.sendMessage(mes);
			Message msgNotice = new Message();
			msgNotice.what = JaldaNixHandlerMessageNum.NoticeShow;
			msgNotice.obj = context;
			JaldaNix.LemonGameHandler.sendMessage(msgNotice);
			try {
				JSONObject json = JaldaNixUtil.parseJson(infojson);

				String userId = json.getString("user_id");
				String token = json.getString("sign");

				// The auth fields are set before any database write, so a failing write later in
				// the try still leaves them set.
				JaldaNix.LOGIN_AUTH_USERID = userId;
				JaldaNix.LOGIN_AUTH_TOKEN = token;
				JaldaNix.LOGIN_AUTH_DATA = infojson;

				// When isLemonAccountMissing(userId) is true, the row is updated if
				// isLemonAccountNameMissing reports the name as known, and inserted otherwise.
				// When it is false, the row is updated. Every write uses the type "lemon".
				if (JaldaNix.db.isLemonAccountMissing(userId)) {
					if (!JaldaNix.db.isLemonAccountNameMissing(JaldaNixSGLoginCenterTwice.person_name)) {
						JaldaNix.db.updateLemonData("lemon", JaldaNixSGLoginCenterTwice.person_name, 
								JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
						}else{
							JaldaNix.db.insert_lemonaccount_pwd("lemon", JaldaNixSGLoginCenterTwice.person_name, 
									JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
					}
				}else if(!JaldaNix.db.isLemonAccountMissing(userId)){
					JaldaNix.db.updateLemonData("lemon", JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
				}
				// The second table is inserted into only when its count is 0 and is updated
				// otherwise; the cursor is closed before either write.
				Cursor twice = JaldaNix.db.select_lemonaccountTwice();
				int twiceCount = twice.getCount();
				twice.close();
				if(twiceCount == 0){
					JaldaNix.db.insert_lemonaccount_pwdTwice("lemon",
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, userId);
				}else{
					JaldaNix.db.updateLemonDataTwice("lemon",
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_name,
							JaldaNixSGLoginCenterTwice.person_pwd, userId);
				}
			} catch (Exception e) {
				// Bad JSON or a missing key skips the remaining writes but not AdjustLogin or the
				// listener call, which still receives errorcode 0. For example, if "sign" is
				// missing, user_id is read but none of the auth fields are set.
				JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				SGLog.e("Parse Json error:" + e.getMessage());
			}

			JaldaNixADFunction.AdjustLogin();
		}

		listener.onComplete("login", errorcode, message, infojson);
	}

	@Override
	public void onIOException(IOException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		listener.onComplete("login", -2, e.getMessage(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		listener.onComplete("login", -3, e.getMessage(), "");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
		listener.onComplete("login", -4, e.getMessage(), "");
	}

}
