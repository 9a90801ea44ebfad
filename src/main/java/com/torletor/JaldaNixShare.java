/*
 * Static helpers that check their arguments, wrap them in a share content object and pass it to a
 * new Facebook share manager with the matching share-way code. Each call builds its own manager.
 * Empty or null input logs an error and returns without sharing.
 */
package com.torletor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.log.SGLog;
import com.torletor.data.JaldaNixShareConstants;
import com.torletor.facebook.JaldaNixFaceBookShareManager;
import com.torletor.model.ShareContentLink;
import com.torletor.model.ShareContentPic;
import com.torletor.model.JaldaNixIShareManager;

public class JaldaNixShare {

	
	public static void FaceBookShareLink(Context context,String ContentTitle,String ContentDescription,String ContentUrl){
		
		 	JaldaNixIShareManager shareManager =new JaldaNixFaceBookShareManager(context);
			// TextUtils.isEmpty treats null and "" alike, so all three strings must be non-empty.
			if(TextUtils.isEmpty(ContentTitle)||TextUtils.isEmpty(ContentDescription)||TextUtils.isEmpty(ContentUrl)){
				SGLog.e("JaldaNix fb share link 参数为空");
				return;
			}
			ShareContentLink shareContentLink=new ShareContentLink(ContentTitle,ContentDescription,ContentUrl);
			
			shareManager.share(shareContentLink, JaldaNixShareConstants.SHARE_WAY_LINK);

	}
	
	
	public static void FaceBookShareImg(Context context,Bitmap bmp){
		JaldaNixIShareManager shareManager =new JaldaNixFaceBookShareManager(context);
		if(bmp==null)
		{
			SGLog.e("JaldaNix fb share pic 参数为空");
			return;
		}
		ShareContentPic shareContentPic=new ShareContentPic(bmp);
		// The picture code is passed so the manager can tell this payload from a link.
		shareManager.share(shareContentPic, JaldaNixShareConstants.SHARE_WAY_PIC);
	}
	
	
}
