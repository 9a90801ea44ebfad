/*
 * Receives the result of a "twitter" login request through JaldaNix's IRequestListener contract.
 * Every outcome stops the progress dialog and ends in one call to the game's login-center listener
 * tagged "twitter". That call carries the server code, or -2, -3 or -4 for I/O, file-not-found and
 * bad-URL failures. On code 0 it asks LemonGameHandler to dismiss
 * JaldaNixSGLoginCenterTwice.dialog and show the notice, then stores user_id and sign in JaldaNix.
 * It also saves the account to both account tables and reports the login through
 * JaldaNixADFunction.AdjustLogin.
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

class JaldaNixTwitterLoginListener
implements JaldaNix.IRequestListener
{
  private final Context context;
  private final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener;
  
  JaldaNixTwitterLoginListener(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener)
  {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
  }
  
  @Override
  public void onComplete(int code, String message, String data)
  {
    SGLog.i("code:" + code);
    SGLog.i("msg:" + message);
    SGLog.i("data:" + data);
    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    // A non-zero code shows the server message as a toast and is still passed to the login-center
    // listener at the end.
    if (code != 0) {
      JaldaNixMyToast.showMessage(this.context, message);
    }
    if (code == 0)
    {
      // Dialog dismissal and the notice go through LemonGameHandler as messages, so that handler
      // must be non-null here or sendMessage throws.
      Message msg = new Message();
      msg.what = JaldaNixHandlerMessageNum.dialogDismiss;
      msg.obj = JaldaNixSGLoginCenterTwice.dialog;
      JaldaNix.LemonGameHandler.sendMessage(msg);
      Message noticeMsg = new Message();
      noticeMsg.what = JaldaNixHandlerMessageNum.NoticeShow;
      noticeMsg.obj = this.context;
      JaldaNix.LemonGameHandler.sendMessage(noticeMsg);
      try
      {
        // data must be JSON with string fields user_id and sign. If parsing fails, the stored
        // login and the account rows are skipped, but AdjustLogin still runs and the listener
        // still receives code 0.
        JSONObject json = new JSONObject(data);
        String userId = json.getString("user_id");
        String token = json.getString("sign");
        JaldaNix.LOGIN_AUTH_USERID = userId;
        JaldaNix.LOGIN_AUTH_TOKEN = token;
        // Inserts an account row when none exists for this user id and updates it otherwise, using
        // the nick, name and password held in JaldaNixSGLoginCenterTwice's static fields.
        if (JaldaNix.db.isLemonAccountMissing(userId)) {
          JaldaNix.db.insert_lemonaccount_pwd("twitter", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
        } else if (!JaldaNix.db.isLemonAccountMissing(userId)) {
          JaldaNix.db.updateLemonData("twitter", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
        }
        // The Twice table gets an insert only when it has no rows at all and an update otherwise,
        // whichever user id its existing row holds; the cursor is closed right after counting.
        Cursor twice = JaldaNix.db.select_lemonaccountTwice();
        int twiceCount = twice.getCount();
        twice.close();
        if (twiceCount == 0) {
          JaldaNix.db.insert_lemonaccount_pwdTwice("twitter", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
        } else {
          JaldaNix.db.updateLemonDataTwice("twitter", JaldaNixSGLoginCenterTwice.person_nick, JaldaNixSGLoginCenterTwice.person_name, JaldaNixSGLoginCenterTwice.person_pwd, userId);
        }
      }
      catch (Exception e)
      {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
        JaldaNixExceptionUtil.handle(e);
      }
      JaldaNixADFunction.AdjustLogin();
    }
    this.lemonloginCenterListener.onComplete("twitter", code, message, data);
  }
  
  @Override
  public void onIOException(IOException ex)
  {
    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    // Failure codes: -2 for I/O, -3 for file not found, -4 for a malformed URL; data is always ""
    // on these paths.
    this.lemonloginCenterListener.onComplete("twitter", -2, ex.getMessage(), "");
  }
  
  @Override
  public void onFileNotFoundException(FileNotFoundException ex)
  {
    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    this.lemonloginCenterListener.onComplete("twitter", -3, ex.getMessage(), "");
  }
  
  @Override
  public void onMalformedURLException(MalformedURLException ex)
  {
    JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    this.lemonloginCenterListener.onComplete("twitter", -4, ex.getMessage(), "");
  }
}
