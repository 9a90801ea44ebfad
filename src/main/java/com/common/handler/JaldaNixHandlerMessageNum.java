/*
 * Integer codes for msg.what on the JaldaNix handlers: codes below 10 drive dialogs, popups,
 * notices and version checks, and codes from 101 start tracker SDKs.
 */
package com.common.handler;

/**
 *@category Handler信息数目类
 **/
public class JaldaNixHandlerMessageNum {
	// PopupWindow Dismiss
	public static final int popupwindowDismiss = 1;

	// Dialog Dismiss
	public static final int dialogDismiss = 2;

	// Dialog Show
	public static final int dialogShow = 9;

	// Version Update
	public static final int VersionUpdate =6;
	
	//Notice 
	public static final int NoticeShow = 7;

	// appsFlyer
	public static final int appsflyerMsg = 101;
	// chartboost
	public static final int chartboostMsg = 102;
	/**
	 * These two codes and AdjustResumeMsg are sent to the start and resume handlers, and the main
	 * handler's switch has no case for them.
	 */
	public static final int chartboostResumeMsg = 103;
	public static final int chartboostStarMsg = 104;
	// track message
	public static final int trackMsg = 105;
	//Facebook ad
	public static final int facebookAdMsg = 106;
	//GoggleConversionTrackingSdk
	public static final int GoogleConversionTrackingSdk=107;
	//Adjust
	public static final int AdjustMsg=108;
	public static final int AdjustResumeMsg=109;
}
