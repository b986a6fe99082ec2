package com.yu.utils;

/**
 * 输入校验
 */
public class Verify {

	/** 手机号: 1 开头的 11 位数字 */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 密码: 6 到 16 位字母或数字 */
	public static boolean checkLoginNameTwo(String password) {
		return password != null && password.matches("^[a-zA-Z0-9]{6,16}$");
	}
}
