package com.zalsatra.wash.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.info.Constants;

/**
 * 微信支付的回调: 支付成功 (errCode 0) 时通知 setOnFilshListener 设置的监听, 然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public interface onPaySuccessListener {
		void onPaySuccess();
	}

	private static onPaySuccessListener listener;

	public static void setOnFilshListener(onPaySuccessListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Constants.WXID).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0 && listener != null) {
			listener.onPaySuccess();
		} else if (resp.errCode != 0) {
			ToastUtils.showToast(this, "支付失败", 100);
		}
		finish();
	}
}
