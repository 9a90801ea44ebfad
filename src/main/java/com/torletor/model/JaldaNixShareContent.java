/*
 * Abstract share payload: subclasses report a share-way code and return null for fields they lack,
 * as ShareContentLink does.
 */
package com.torletor.model;

import android.graphics.Bitmap;

public abstract class JaldaNixShareContent {
	public abstract int getShareWay();
	public abstract String getTitle();
	public abstract String  getContent();
	public abstract String getURL();
	public abstract String getImageUrl();
    public abstract Bitmap  getBitmap();
}
