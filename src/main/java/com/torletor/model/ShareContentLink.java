/*
 * Link payload that stores the title, description and URL unchecked and reports SHARE_WAY_LINK;
 * JaldaNixShare rejects empty values before constructing it.
 */
package com.torletor.model;

import android.graphics.Bitmap;

import com.torletor.data.JaldaNixShareConstants;

public class ShareContentLink extends  JaldaNixShareContent{

	 private String contentTitle;
	 private String contentDescription;
	 private String contentUrl;
	 
	public ShareContentLink(String ContentTitle,String ContentDescription,String ContentUrl) {
		super();
		this.contentTitle=ContentTitle;
		this.contentDescription=ContentDescription;
		this.contentUrl=ContentUrl;
	}

	@Override
	public int getShareWay() {
		return JaldaNixShareConstants.SHARE_WAY_LINK;
	}

	@Override
	public String getTitle() {
		return this.contentTitle;
	}


	@Override
	public String getContent() {
		// The description doubles as the share content.
		return this.contentDescription;
	}

	
	@Override
	public String getURL() {
		
		return this.contentUrl;
	}

	@Override
	public String getImageUrl() {
		// A link carries no image, so both image accessors return null.
		return null;
	}

	
	@Override
	public Bitmap getBitmap() {
		return null;
	}

}
