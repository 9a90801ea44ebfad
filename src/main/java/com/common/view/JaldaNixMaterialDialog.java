/*
 * Builds a title-less Dialog from the layout named layout_material_dialog and finds its title,
 * btn_p and btn_n views by name. The setters return this so they can be chained before show().
 * Button listeners are attached exactly as given, so closing the dialog on a click is up to the
 * listener.
 */
package com.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;

/**
 *@category 带标题与确定、取消按钮的对话框（layout_material_dialog）
 */
public class JaldaNixMaterialDialog {
	private Dialog mDialog;
	private TextView mTitleView;
	private Button mPositiveButton;
	private Button mNegativeButton;

	/**
	 * The layout must contain views with the ids title, btn_p and btn_n; if one is absent,
	 * findViewById gives null and the matching setter throws NullPointerException.
	 */
	public JaldaNixMaterialDialog(Context context) {
		mDialog = new Dialog(context);
		// requestWindowFeature has to come before setContentView, or Android throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(StarGameRhelper.getLayoutResIDByName(context, "layout_material_dialog"));
		mTitleView = (TextView) mDialog.findViewById(StarGameRhelper.getIdResIDByName(context, "title"));
		mPositiveButton = (Button) mDialog.findViewById(StarGameRhelper.getIdResIDByName(context, "btn_p"));
		mNegativeButton = (Button) mDialog.findViewById(StarGameRhelper.getIdResIDByName(context, "btn_n"));
	}

	public JaldaNixMaterialDialog setTitle(String title) {
		mTitleView.setText(title);
		return this;
	}

	public JaldaNixMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
		return this;
	}

	public JaldaNixMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
		return this;
	}

	public JaldaNixMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public JaldaNixMaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDialog.setOnDismissListener(listener);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
