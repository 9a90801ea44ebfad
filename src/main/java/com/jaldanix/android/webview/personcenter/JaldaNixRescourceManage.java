/*
 * Looks up five floating-button drawable resource IDs by name and stores them in static fields.
 * createFloatView calls addRescourceByLanguage each time it adds the button, so until then every
 * field holds 0.
 */
package com.jaldanix.android.webview.personcenter;

import android.content.Context;

import com.common.resource.StarGameRhelper;

public class JaldaNixRescourceManage {
	public static int defaultResource;
	public static int change_left;
	public static int change_right;
	public static int change_top;
	public static int change_bottom;

	public static void addRescourceByLanguage(Context context) {

		defaultResource = StarGameRhelper.getDrawableResIDByName(context, "sg_btn_dot_personal");
		change_left = StarGameRhelper.getDrawableResIDByName(context, "com_lemongame_float_change_left");
		change_right = StarGameRhelper.getDrawableResIDByName(context, "com_lemongame_float_change_right");
		change_top = StarGameRhelper.getDrawableResIDByName(context, "com_lemongame_float_change_top");
		change_bottom = StarGameRhelper.getDrawableResIDByName(context, "com_lemongame_float_change_bottom");
	}

}
