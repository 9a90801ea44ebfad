package com.jaldanix.stargamelogin;

import android.content.Context;
import android.database.Cursor;

import com.common.log.SGLog;
import com.jaldanix.android.JaldaNix;

public class JaldaNixSGLoginCenter {
	public static Cursor c = null;
	public static JaldaNix.ILemonLoginCenterListener ilemonLoginCenterListener =null ;
	public static void lemonLoginCenter(final Context context,
			final JaldaNix.ILemonLoginCenterListener ilemonloginCenterListener2){
		ilemonLoginCenterListener = ilemonloginCenterListener2;
		try {
			c = JaldaNix.db.select_lemonaccount();
			SGLog.e("c.getCount():"+c.getCount());
			if (c.getCount() == 0){
				/**
				 * Lemon游戏初始界面
				 */
				JaldaNixSGLoginCenterFirst.lemonLoginCenterFirst(context, ilemonloginCenterListener2);
			} else if (c.getCount() != 0) {
				/**
				 * Lemon游戏第二次进入界面
				 */
				JaldaNixSGLoginCenterTwice.lemonLoginCenter(context, ilemonloginCenterListener2);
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
