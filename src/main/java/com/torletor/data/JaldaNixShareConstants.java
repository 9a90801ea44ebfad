/*
 * Link is 1, picture 2, video 3; ShareContentLink reports the link code.
 */
package com.torletor.data;

/**
 * Codes for JaldaNixIShareManager.share and JaldaNixShareContent.getShareWay.
 */
public class JaldaNixShareConstants {
	public static final int SHARE_WAY_LINK = 1;
	public static final int SHARE_WAY_PIC = 2;
	
	public static final int SHARE_WAY_VIDEO = 3;
}
