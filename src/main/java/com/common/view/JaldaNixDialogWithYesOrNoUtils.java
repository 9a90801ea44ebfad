/*
 * Shows a confirm/cancel dialog with a caller-supplied title and localized button labels. The
 * positive button dismisses the dialog and then runs the callback; the negative button and an
 * outside touch only dismiss it. One lazily created instance is shared by all callers, and
 * mMaterialDialog holds the dialog shown most recently.
 */
package com.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

public class JaldaNixDialogWithYesOrNoUtils {
	private static JaldaNixDialogWithYesOrNoUtils instance = null;
	JaldaNixMaterialDialog mMaterialDialog;

	public interface DialogCallBack {
		void exectEvent();
	}

	public static JaldaNixDialogWithYesOrNoUtils getInstance() {
		if (instance == null) {
			instance = new JaldaNixDialogWithYesOrNoUtils();
		}
		return instance;
	}

	private JaldaNixDialogWithYesOrNoUtils() {

	}
	
	public void showDialog(Context context,String titleInfo,final DialogCallBack callBack)
	{
		
		mMaterialDialog = new JaldaNixMaterialDialog(context);
		mMaterialDialog
				.setTitle(titleInfo)
				.setPositiveButton(JaldaNixSGLanguageManage.LemonGameLanguageBackSure(context),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								mMaterialDialog.dismiss();
								// The dialog is already closed when callBack runs, and callBack
								// must not be null, or this click throws.
								callBack.exectEvent();
							}
						})
				.setNegativeButton(JaldaNixSGLanguageManage.LemonGameLanguageBackCancelSure(context),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mMaterialDialog.dismiss();
							}
						})
				.setCanceledOnTouchOutside(true)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				}).show();
		
	}

}
