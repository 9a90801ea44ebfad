/*
 * A themed loading dialog whose spinner and message views are found by resource name through
 * StarGameRhelper. createDialog stores the new dialog and its context in static fields, and
 * setMessage and onWindowFocusChanged act on that stored dialog whichever object they are called
 * on. createDialog must therefore run before setMessage.
 */
package com.common.view.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;

public class JaldaNixProgressDialog extends Dialog {
	private static String TAG = JaldaNixProgressDialog.class.getSimpleName();

	private static Context mContext = null;
	private static JaldaNixProgressDialog customProgressDialog = null;

	public JaldaNixProgressDialog(Context context) {
		super(context);
	}

	public JaldaNixProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static JaldaNixProgressDialog createDialog(Context context) {
		mContext = context;
		customProgressDialog = new JaldaNixProgressDialog(context,
				StarGameRhelper.getStyleableResIDByName(context, "Custom_Progress"));
		customProgressDialog
				.setContentView(StarGameRhelper.getLayoutResIDByName(context, "sg_progress_custom"));

		// Centres the window and sets full opacity, then writes the attributes back with
		// setAttributes so the window applies them.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = customProgressDialog.getWindow()
				.getAttributes();
		lp.alpha = 1.0f; // 透明度

		customProgressDialog.getWindow().setAttributes(lp);
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Starts the spinner's frame animation on every focus change, gained or lost; the spinner
		// view's background must be an AnimationDrawable.
		if (customProgressDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customProgressDialog.findViewById(
				StarGameRhelper.getIdResIDByName(mContext, "spinnerImageView"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * Ignores the title and returns the stored dialog for chaining.
	 */
	public JaldaNixProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public JaldaNixProgressDialog setMessage(String strMessage) {
		// A null or empty message hides the message view entirely instead of leaving a blank line.
		if (strMessage == null || strMessage.length() == 0) {
			customProgressDialog.findViewById(
					StarGameRhelper.getIdResIDByName(mContext, "message")) .setVisibility(View.GONE);
		} else {
			TextView tvMsg = (TextView) customProgressDialog
					.findViewById(StarGameRhelper.getIdResIDByName(mContext, "message"));
			if (tvMsg != null) {
				tvMsg.setText(strMessage);
			}
		}

		return customProgressDialog;
	}
	
}
