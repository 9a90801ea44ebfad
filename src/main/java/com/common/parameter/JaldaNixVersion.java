package com.common.parameter;

/**
 *@category 版本信息类
 */
public class JaldaNixVersion {
	// SDK Version Control
	public static final String SDK_VERSION = "Android1.1.1";
}
