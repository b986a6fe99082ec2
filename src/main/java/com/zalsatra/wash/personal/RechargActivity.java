/*
 * Top-up screen: it shows the amount and rebate passed in the intent, lets the user pick WeChat or
 * Alipay, posts the order to the wallet endpoint and then starts the chosen payment. For Alipay
 * the reply's pararm is a string handed to PayTask on a worker thread, whose result returns
 * through the same handler. For WeChat it is an object copied into a PayReq. WeChat success
 * arrives through a static listener on WXPayEntryActivity, while Alipay success is read from the
 * result status; either one closes the screen.
 */
package com.zalsatra.wash.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yu.alipay.PayResult;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值: 金额和返利, 微信或支付宝支付
 */
public class RechargActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for the Alipay result. It must differ from the Constants codes handled by the
	 * same handler.
	 */
	private static final int CODE_PAY_RESULT = 10;
	private BaseTitleBar title_bar;
	private TextView tv_recharg_money, tv_rebate_money;
	private CheckBox cb_recharge_wx, cb_recharge_payzfb;
	private Button btn_recharge_commit;
	private String money, rebate, payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_recharge);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		tv_recharg_money = (TextView) findViewById(R.id.tv_recharg_money);
		tv_rebate_money = (TextView) findViewById(R.id.tv_rebate_money);
		cb_recharge_wx = (CheckBox) findViewById(R.id.cb_recharge_wx);
		cb_recharge_payzfb = (CheckBox) findViewById(R.id.cb_recharge_payzfb);
		btn_recharge_commit = (Button) findViewById(R.id.btn_recharge_commit);
	}

	@Override
	public void initData() {
		title_bar.setTitle("充值");
		setImmerseLayout(title_bar.layout_title);
		money = getIntent().getStringExtra("money");
		rebate = getIntent().getStringExtra("rebate");
		tv_recharg_money.setText("¥" + money);
		tv_rebate_money.setText("¥" + rebate);
	}

	@Override
	public void addListener() {
		cb_recharge_wx.setOnClickListener(this);
		cb_recharge_payzfb.setOnClickListener(this);
		btn_recharge_commit.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// WeChat reports success through this callback rather than the handler; it toasts and
		// closes the screen.
		WXPayEntryActivity.setOnFilshListener(new WXPayEntryActivity.onPaySuccessListener() {
			@Override
			public void onPaySuccess() {
				ToastUtils.showToast(RechargActivity.this, "充值成功", 100);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two boxes act as radio buttons, since checking one unchecks the other. Tapping a
		// checked box can leave both unchecked, which commit then rejects.
		case R.id.cb_recharge_wx:
			cb_recharge_payzfb.setChecked(false);
			break;
		case R.id.cb_recharge_payzfb:
			cb_recharge_wx.setChecked(false);
			break;
		case R.id.btn_recharge_commit:
			if (!cb_recharge_wx.isChecked() && !cb_recharge_payzfb.isChecked()) {
				ToastUtils.showToast(this, "请选择支付方式", 100);
				return;
			}
			// Both boxes unchecked is rejected above, so an unchecked WeChat box here means
			// Alipay.
			payType = cb_recharge_wx.isChecked() ? "wechat" : "alipay";
			recharge();
			break;
		}
	}

	private void recharge() {
		startLoading();
		// Falls back to an empty user id when none is stored, and still sends it.
		String u_id = getSharedPreferences(Constants.APPINFO, MODE_PRIVATE).getString("u_id", "");
		HttpConnectUtil.sendPost(Constants.SERVERIP + "wallet/rechargeApp.app",
				new String[] { "userId", "money", "rebate", "payType" }, new String[] { u_id, money, rebate, payType },
				HttpConnectUtil.toHandler(handler, Constants.CODE_OK));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				try {
					JSONObject job = new JSONObject(msg.obj + "");
					// state is compared as text, so either a boolean true or the string "true"
					// counts as success.
					if (!"true".equals(job.get("state") + "")) {
						ToastUtils.showToast(RechargActivity.this, "充值失败", 100);
					} else if ("alipay".equals(payType)) {
						final String orderInfo = job.getString("pararm");
						// PayTask.pay blocks until the payment ends, so it runs off the main
						// thread and posts its result back as CODE_PAY_RESULT.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// true asks the Alipay SDK to show its own loading indicator.
								String result = new PayTask(RechargActivity.this).pay(orderInfo, true);
								handler.obtainMessage(CODE_PAY_RESULT, result).sendToTarget();
							}
						}).start();
					} else {
						// For WeChat, pararm is a nested object whose keys are copied one for one
						// into PayReq. A missing key throws JSONException, and then no request is
						// sent.
						JSONObject json = job.getJSONObject("pararm");
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						WXAPIFactory.createWXAPI(RechargActivity.this, Constants.WXID).sendReq(req);
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the user sees no toast.
					e.printStackTrace();
				}
				break;
			case CODE_PAY_RESULT:
				// Only result status 9000 counts as success. Any other status, including a cancel,
				// shows the failure toast.
				if (TextUtils.equals(new PayResult(msg.obj + "").getResultStatus(), "9000")) {
					ToastUtils.showToast(RechargActivity.this, "充值成功", 100);
					finish();
				} else {
					ToastUtils.showToast(RechargActivity.this, "支付失败", 100);
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(RechargActivity.this, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(RechargActivity.this, "网络异常", 100);
				break;
			}
		}
	};
}
