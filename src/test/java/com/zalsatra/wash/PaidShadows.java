/*
 * Supplies Robolectric shadows that make Alipay and WeChat payments report a result at once, with
 * no network and no payment app. A test gets this only when it installs these shadows; the tests
 * shown here install neither.
 */
package com.zalsatra.wash;

import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For tests only: payment answers that say paid, in place of the billing stand-ins' unpaid ones.
 */
public class PaidShadows {

	/**
	 * Replaces PayTask.pay: every call returns the same result string, with resultStatus 9000,
	 * whatever order info is passed.
	 */
	@Implements(PayTask.class)
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo, boolean showLoading) {
			return "resultStatus={9000};memo={};result={paid}";
		}
	}

	/**
	 * Replaces the static factory, so any code that asks WXAPIFactory for an API object receives
	 * this anonymous IWXAPI instead.
	 */
	@Implements(WXAPIFactory.class)
	public static class PaidWeChat {
		@Implementation
		public static IWXAPI createWXAPI(Context context, String appId) {
			return new IWXAPI() {
				public int getWXAppSupportAPI() {
					return 570425345;
				}

				// Reports that every request was sent, without doing anything with it.
				public boolean sendReq(BaseReq req) {
					return true;
				}

				// Calls the handler's onResp synchronously with a new BaseResp whose fields are
				// left at their defaults, so the response is delivered before handleIntent
				// returns.
				public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
					handler.onResp(new BaseResp());
					return true;
				}
			};
		}
	}
}
