/*
 * Picture share content whose way is SHARE_WAY_PIC. A share manager taking the picture way reads
 * only getBitmap, and any text built from the other getters comes out as the word null.
 */
package com.torletor.model;

import android.graphics.Bitmap;

import com.torletor.data.JaldaNixShareConstants;

/**
 * Picture share. It carries only the bitmap, so the other getters return null.
 */
public class ShareContentPic extends JaldaNixShareContent {

	private Bitmap bitmap;

	public ShareContentPic(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
	}

	@Override
	public int getShareWay() {
		return JaldaNixShareConstants.SHARE_WAY_PIC;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public Bitmap getBitmap() {
		return this.bitmap;
	}

}
