// Stand-in for the Alipay SDK (a billing service that can't be had here): every payment answers
// resultStatus 6001, cancelled by the user, so nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
