/*
 * Deletes the stored account rows through JaldaNix.db, re-reads the account table to confirm they
 * are gone, and reports status 0 or 1 to the listener. The cursor and the read values are held in
 * static fields, so every call shares and overwrites them.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.common.utils.JaldaNixExceptionUtil;
import com.jaldanix.android.JaldaNix;

public class JaldaNixSGLogout
{
  private static final String TAG = "LemonGameLemonLogout";
  /**
   * Static so the finally block can close whatever cursor the try block opened.
   */
  private static Cursor db_account;
  private static String logout_name;
  private static String logout_pwd;
  private static String logout_type;
  
  public static void logout(Context context, JaldaNix.ILogoutListener Logout_Listener)
  {
    JaldaNix.db.delete_lemonaccount();
    JaldaNix.db.delete_lemonaccountTwice();
    try
    {
      // Cleared first so values left by an earlier call cannot look like a surviving row.
      logout_name = null;
      logout_pwd = null;
      db_account = JaldaNix.db.select_lemonaccount_Cursor();
      for (int i = 0; i < db_account.getCount() && db_account != null; i++)
      {
        // This loop reads the whole cursor on the first outer pass, so only the last row's values
        // remain.
        while (db_account.moveToNext())
        {
          int nameColumnIndex_type = db_account.getColumnIndex("type");
          int nameColumnIndex_name = db_account.getColumnIndex("account");
          int nameColumnIndex_pwd = db_account.getColumnIndex("pwd");
          logout_type = db_account.getString(nameColumnIndex_type);
          logout_name = db_account.getString(nameColumnIndex_name);
          logout_pwd = db_account.getString(nameColumnIndex_pwd);
          Log.d("LemonGameLemonLogout", logout_type);
          Log.d("LemonGameLemonLogout", logout_name);
        }
      }
      // Accounts were deleted above; any remaining row means logout failed
      if ((logout_name == null) && (logout_pwd == null)) {
        Logout_Listener.onComplete(0, "注销成功");
      }
      else {
        Logout_Listener.onComplete(1, "注销失败");
      }
    }
    catch (Exception e)
    {
      // On an exception the listener is never called.
      JaldaNixExceptionUtil.handle(e);
      return;
    }
    finally
    {
      // Runs on success and on exception, so the cursor is always released.
      if (db_account != null) {
        db_account.close();
      }
    }
  }
}
