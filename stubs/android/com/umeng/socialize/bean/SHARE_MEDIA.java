// Stand-in for the UMeng social sign-in SDK: the platforms that the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN
}
