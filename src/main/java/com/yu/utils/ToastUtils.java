/*
 * Shows a toast; a duration of 2000 or more gives a long one, anything less, such as 1000, a short
 * one.
 */
package com.yu.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
