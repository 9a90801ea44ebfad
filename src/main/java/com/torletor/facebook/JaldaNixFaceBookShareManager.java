/*
 * Shares a JaldaNixShareContent to Facebook in one of two ways, picked by the shareWay code. The
 * link way joins title, content and URL with newlines and shows them through
 * JaldaNixFaceBookHttpShareObject, whose listener logs the result and closes the shared progress
 * dialog. The picture way saves the bitmap into the device image store and sends the resulting URI
 * with an ACTION_SEND intent aimed at the Facebook app. Any other shareWay does nothing.
 */
package com.torletor.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.common.log.SGLog;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.torletor.JaldaNixSocialUtil;
import com.torletor.data.JaldaNixShareConstants;
import com.torletor.model.JaldaNixIShareManager;
import com.torletor.model.JaldaNixShareContent;

/**
 * Facebook share: a link goes through the web share dialog, a picture to the Facebook app.
 */
public class JaldaNixFaceBookShareManager implements JaldaNixIShareManager {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	/**
	 * The link way casts this to Activity, so it needs an Activity context.
	 */
	private Context mContext;

	public JaldaNixFaceBookShareManager(Context context) {
		this.mContext = context;
	}

	@Override
	public void share(JaldaNixShareContent shareContent, int shareWay) {
		if (shareWay == JaldaNixShareConstants.SHARE_WAY_LINK) {
			// A null title, content or URL is joined as the text null.
			String text = shareContent.getTitle() + "\n" + shareContent.getContent() + "\n" + shareContent.getURL();
			new JaldaNixFaceBookHttpShareObject((Activity) mContext, text, new IFacebookShareListener() {
				@Override
				public void onComplete(int issuccess, String message) {
					SGLog.i("fb share link result:" + issuccess + " " + message);
					JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
				}
			}).show();
		} else if (shareWay == JaldaNixShareConstants.SHARE_WAY_PIC) {
			if (!JaldaNixSocialUtil.isFBInstalled(mContext)) {
				SGLog.e("fb share pic: Facebook app is not installed");
				return;
			}
			String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					shareContent.getBitmap(), "share", null);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.setPackage(FACEBOOK_PACKAGE);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			// NEW_TASK lets the share start even when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
