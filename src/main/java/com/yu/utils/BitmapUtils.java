/*
 * Writes a bitmap as a JPEG at quality 100 to the given path, returning compress's result, or
 * false when opening or writing the file throws.
 */
package com.yu.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

	/** 把图片存为 jpg 文件 */
	public static boolean saveFile(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}
}
