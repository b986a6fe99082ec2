// Stand-in for the WeChat SDK (billing): WeChat's answer; errCode 0 is success, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
