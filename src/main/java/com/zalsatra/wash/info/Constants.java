/*
 * Constants shared across the app: the server base path, short type codes, an app id, the Handler
 * message codes for network results and the preference file name.
 */
package com.zalsatra.wash.info;

public class Constants {
	
	//公共接口
	public static final String SERVERIP = "https://203.0.113.10:8080/fwdj/";// 总路路径

	public static final String JJXY = "JJXY";
	public static final String QCZL = "QCZL";
	public static final String MRMJ = "MRMJ";
	public static final String JZFW = "JZFW";
	public static final String KS = "KS";
	
	// 微信appid
	public static final String WXID = "WECHAT_APP_ID";
	
	/**
	 * Used as Message.what by the activities' handlers for a successful response, a request error
	 * and no network.
	 */
	public static final int CODE_OK=1;
	public static final int CODE_ERROR=2;
	public static final int CODE_NONET=3;
	
	public static final String APPINFO="appinfo";
}
