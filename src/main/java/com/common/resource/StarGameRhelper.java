/*
 * Finds resource ids by type and name in the calling context's own package via
 * Resources.getIdentifier, so code can reach layouts, views and strings without compiled R
 * references. Each public method fixes the type name.
 */
package com.common.resource;

import android.content.Context;

/**
 *@category 按名称查找资源ID
 */
public class StarGameRhelper {

	/**
	 * getIdentifier returns 0 when nothing matches, so callers get 0 rather than an exception for
	 * a missing name.
	 */
	private static int getResIDByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, "layout", name);
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, "id", name);
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResIDByName(context, "string", name);
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, "drawable", name);
	}

	public static int getDimenResIDByName(Context context, String name) {
		return getResIDByName(context, "dimen", name);
	}

	public static int getAnimResIDByName(Context context, String name) {
		return getResIDByName(context, "anim", name);
	}

	public static int getColorResIDByName(Context context, String name) {
		return getResIDByName(context, "color", name);
	}

	/**
	 * Searches the "style" resource type.
	 */
	public static int getStyleableResIDByName(Context context, String name) {
		return getResIDByName(context, "style", name);
	}
}
