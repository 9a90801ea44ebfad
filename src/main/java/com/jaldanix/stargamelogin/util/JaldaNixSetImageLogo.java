/*
 * Resizes the given ImageView to the logo width and height, read as pixel sizes from the dimen
 * resources sg_logo_width and sg_logo_height.
 */
package com.jaldanix.stargamelogin.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.resource.StarGameRhelper;

public class JaldaNixSetImageLogo {

	public static void setFunAppsViewHeightAndWidth(Context context,ImageView view) {

		ViewGroup.LayoutParams para;
		// The view must already have layout params, for example from being placed in a parent.
		// They are changed in place and set again so the new size takes effect.
		para = view.getLayoutParams();

		para.height=context.getResources().getDimensionPixelSize(
				StarGameRhelper.getDimenResIDByName(context,
						"sg_logo_height"));

		para.width=context.getResources().getDimensionPixelSize(
				StarGameRhelper.getDimenResIDByName(context,
						"sg_logo_width"));
		view.setLayoutParams(para);
	}

}
