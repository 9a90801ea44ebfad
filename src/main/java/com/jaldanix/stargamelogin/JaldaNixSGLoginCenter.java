/*
 * Chooses the login screen from the stored accounts: when JaldaNix.db.select_lemonaccount()
 * returns no rows it opens JaldaNixSGLoginCenterFirst, otherwise JaldaNixSGLoginCenterTwice. The
 * listener is kept in a public static field so it can be reached after the call. Exceptions are
 * printed and swallowed, and the cursor is closed and cleared in finally, after the chosen
 * screen's method returns.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;

import com.common.log.SGLog;
import com.jaldanix.android.JaldaNix;

public class JaldaNixSGLoginCenter {
	public static Cursor c = null;
	public static JaldaNix.ILemonLoginCenterListener ilemonLoginCenterListener =null ;
	public static void lemonLoginCenter(final Context context,
			final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener){
		ilemonLoginCenterListener = lemonloginCenterListener;
		try {
			c = JaldaNix.db.select_lemonaccount();
			SGLog.e("c.getCount():"+c.getCount());
			if (c.getCount() == 0){
				/**
				 * Lemon游戏初始界面
				 */
				JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context, lemonloginCenterListener);
			} else if (c.getCount() != 0) {
				/**
				 * Lemon游戏第二次进入界面
				 */
				JaldaNixSGLoginCenterTwice.lemonLoginCenter(context, lemonloginCenterListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
	}
}
