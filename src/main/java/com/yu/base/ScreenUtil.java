/*
 * Looks up the system dimension status_bar_height by name and returns it in pixels, or 0 when the
 * platform has no such resource.
 */
package com.yu.base;

import android.content.Context;

/**
 * 屏幕相关
 */
public class ScreenUtil {

	/**
	 * 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
