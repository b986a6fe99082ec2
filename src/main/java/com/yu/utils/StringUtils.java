/*
 * Removes every ASCII whitespace character from a string; null becomes "".
 */
package com.yu.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 去掉空格, 制表符和换行 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}
}
