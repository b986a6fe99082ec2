/*
 * Runs the order payment screen: it shows the order amounts passed in the launching Intent, lets
 * the user pick stored-balance, Alipay or WeChat payment, and posts the order to the server.
 * Button clicks open bottom-sheet dialogs, which route their own buttons back to onClick. Network
 * callbacks and the Alipay worker thread report back only through messages to handler, which
 * parses each JSON reply and moves on to the SDK payment, a toast or MainActivity. The
 * SharedPreferences file "appinfo" is shared state: it supplies the user id, balance and password
 * marker, and successful replies write the new balance or marker back.
 */
package com.zalsatra.wash.homeserver;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yu.alipay.PayResult;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.MainActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.gridpasswordview.GridPasswordView;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.personal.PersonalMybalanceActivity;
import com.zalsatra.wash.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences sp;
	private BaseTitleBar title_bar;
	private Button btn_pay;// 立即支付
	/**
	 * 需要传到服务器的参数
	 */
	private String payType;// 支付方式		fwdj,alipay,wechat
	private String userId;// 用户id
	/**
	 * Filled only from the password grid in showdialog and otherwise left as it is, so every order
	 * request carries either null or the last password typed on this screen.
	 */
	private String payPwd;// 支付密码
	private String urgentID;// 是否加急
	private String oftenId;// 常用地址
	private String serveTime;// 上门时间
	private String remark;// 备注
	private String indentMoney;// 交易金额
	private String realMoney;// 实际支付金额
	private String serveName;// 服务内容 (JZFW:家政服务 KS：开锁 QCZL:汽车租赁 MRMJ:美容美甲 JJXY:洁净洗衣)
	private String persons;// 数据参数

	/**
	 * When present, this urgent fee is subtracted from both displayed amounts in initData, because
	 * indentMoney and realMoney already include it.
	 */
	private String jiajimoney;// 加急费用

	private TextView tv_order_type;// 服务类型
	private TextView tv_order_indentMoney;// 服务费
	private TextView tv_order_realMoney;// 实际支付金额
	private TextView tv_order_urgentID;// 加急项目扣费
	private TextView tv_order_paymoney;// 支付总额
	private TextView tv_ordrer_mymoney;// 账户余额

	/**
	 * Holds the payment-method sheet built by showPayDialog, so onClick can dismiss it once a
	 * method button is pressed.
	 */
	private AlertDialog alertDialog;

	/**
	 * Taken from the "indentId" field of a successful Alipay or WeChat order reply.
	 */
	private String indentId;// 订单id

	/**
	 * Message codes handled by handler: SDK_PAY_FLAG carries the Alipay SDK result string, while
	 * the other three carry raw server replies.
	 */
	private final int SDK_PAY_FLAG = 100;
	private final int CODE_WX_OK = 10;
	private final int CODE_AILI_PAY = 11;
	private final int CODE_PSW_OK = 12;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_order);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// 商户appid
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_order_type = (TextView) findViewById(R.id.tv_order_type);
		tv_order_indentMoney = (TextView) findViewById(R.id.tv_order_indentMoney);
		tv_order_realMoney = (TextView) findViewById(R.id.tv_order_realMoney);
		tv_order_urgentID = (TextView) findViewById(R.id.tv_order_urgentID);
		tv_order_paymoney = (TextView) findViewById(R.id.tv_order_paymoney);
		tv_ordrer_mymoney = (TextView) findViewById(R.id.tv_ordrer_mymoney);
		// Read again in onResume, onClick and handler for the balance "u_bi" and the password
		// marker "u_payPaw".
		sp = this.getSharedPreferences("appinfo", MODE_PRIVATE);

	}

	@Override
	public void initData() {
		title_bar.setTitle("支付订单");
		setImmerseLayout(title_bar.layout_title);
		Intent intent = getIntent();
		urgentID = intent.getStringExtra("urgentID");
		oftenId = intent.getStringExtra("oftenId");
		serveTime = intent.getStringExtra("serveTime");
		remark = intent.getStringExtra("remark");
		indentMoney = intent.getStringExtra("indentMoney");
		realMoney = intent.getStringExtra("realMoney");
		serveName = intent.getStringExtra("serveName");
		persons = intent.getStringExtra("persons");
		jiajimoney = intent.getStringExtra("jiajimoney");
		// An empty user id is sent to the server if "u_id" was never stored.
		userId = getSharedPreferences("appinfo", MODE_PRIVATE).getString("u_id", "");
		/**
		 * ServeName 服务内容 (JZFW:家政服务 KS：开锁 QCZL:汽车租赁 MRMJ:美容美甲 JJXY:洁净洗衣)
		 */
		if ("JJXY".equals(serveName)) {
			tv_order_type.setText("洁净洗衣");
		} else if ("JZFW".equals(serveName)) {
			tv_order_type.setText("家政服务");
		} else if ("KS".equals(serveName)) {
			tv_order_type.setText("开锁");
		} else if ("MRMJ".equals(serveName)) {
			tv_order_type.setText("美容美甲");
		} else if ("QCZL".equals(serveName)) {
			tv_order_type.setText("汽车租赁");
		}
		// With the urgent fee, indentMoney "50" and jiajimoney "10" display as ¥40.0 for the
		// service fee and ¥10 for the urgent fee. String concatenation of the float difference
		// gives the ".0".
		if (TextUtils.isEmpty(urgentID) && TextUtils.isEmpty(jiajimoney)) {
			// 没加急格式
			tv_order_urgentID.setText("暂无加急服务");
			tv_order_indentMoney.setText("¥" + indentMoney);
			tv_order_realMoney.setText("¥" + realMoney);
		} else {
			// 有价格
			tv_order_indentMoney.setText("¥"
					+ (Float.parseFloat(indentMoney) - Float
							.parseFloat(jiajimoney)));
			tv_order_realMoney.setText("¥"
					+ (Float.parseFloat(realMoney) - Float
							.parseFloat(jiajimoney)));
			tv_order_urgentID.setText("¥" + jiajimoney);
		}
		// The total shows the full indentMoney, which includes the urgent fee, so ¥50 in the
		// example above.
		tv_order_paymoney.setText("¥" + indentMoney);
	}

	@Override
	public void addListener() {
		btn_pay.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderPayActivity.this.finish();
			}
		});
		// The listener is registered statically on WXPayEntryActivity, which calls it after WeChat
		// reports success, and the callback opens MainActivity.
		WXPayEntryActivity
				.setOnFilshListener(new WXPayEntryActivity.onPaySuccessListener() {

					@Override
					public void onPaySuccess() {
						Intent intent = new Intent(OrderPayActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a balance changed by recharging or by a successful payment is
		// shown again. For example, "12.5" shows as 12.50, and a missing value shows as 0.00.
		String fubi = String.format("%.2f",
				Float.parseFloat(sp.getString("u_bi", "0")));
		/**
		 * 格式化数字
		 */
		tv_ordrer_mymoney.setText("余额支付(账户余额" + fubi + ")");
		super.onResume();
	}

	private void showdialog() {
		// This dialog is local, so the field alertDialog still refers to the payment-method sheet.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.layout_pay_password);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final GridPasswordView gpv_my_password = (GridPasswordView) window
				.findViewById(R.id.gpv_my_password);
		// Focus is requested 50 ms later so it runs after the dialog has been shown, and the input
		// can then take the keyboard.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				gpv_my_password.forceInputViewGetFocus();
			}
		}, 50);
		gpv_my_password
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onChanged(String psw) {

					}

					@Override
					public void onMaxLength(String psw) {
						// onMaxLength fires once every cell of the grid is filled, and the order
						// is then submitted with payType already set to "fwdj".
						payPwd = psw;
						payOrder();
						alertDialog.dismiss();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:// 支付
			// Opens the method sheet, whose four buttons are wired back to this same onClick.
			showPayDialog();
			break;
		case R.id.btn_pay_fubi:
			// For example, u_bi "30" and indentMoney "50" give 30 < 50, so the user gets a toast
			// and the recharge screen instead of the password dialog.
			float ubi = Float.parseFloat(sp.getString("u_bi", "0"));
			float pbi = Float.parseFloat(indentMoney);
			if (ubi < pbi) {
				ToastUtils.showToast(this, "福币不足请充值", 100);
				Intent intent = new Intent(this, PersonalMybalanceActivity.class);
				startActivity(intent);
			} else {
				/**
				 * 判断支付密码
				 */
				String payPwd = sp.getString("u_payPaw", "");
				if ("".equals(payPwd)) {
					ToastUtils.showToast(this, "请先设置支付密码", 100);
					showSetpswdialog();
					alertDialog.dismiss();
					break;
				}
				// payType must be set before the grid fills, because payOrder and its onSuccess
				// branch both read it.
				payType = "fwdj";
				showdialog();
				alertDialog.dismiss();
			}
			break;
		case R.id.btn_pay_alipay:
			payType = "alipay";
			payOrder();
			alertDialog.dismiss();
			break;
		case R.id.btn_pay_wx:
			// WeChat payment is attempted only if the installed app passes cheakWX. Either way the
			// method sheet is closed.
			if (cheakWX()) {
				payType = "wechat";
				payOrder();
			} else {
				ToastUtils.showToast(this, "当前微信版本不支持支付请跟新最新版微信后重试！", 1000);
			}
			alertDialog.dismiss();
			break;
		case R.id.btn_cancel:
			alertDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 支付订单
	 */
	private void payOrder() {
		startLoading();
		// The names and values arrays are paired by position, so both must keep the same order and
		// length (eleven entries here).
		HttpConnectUtil.sendPost(
				"https://203.0.113.10:8080/fwdj/indent/indentPaymentApp.app", new String[] { "payType",
						"userId", "payPwd", "urgentID", "oftenId",
						"serveTime", "remark", "indentMoney", "realMoney",
						"serveName", "persons" }, new String[] { payType,
						userId, payPwd, urgentID, oftenId, serveTime, remark,
						indentMoney, realMoney, serveName, persons },
				new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						// Chooses the message code from payType as it stands when the reply
						// arrives. Any other payType sends no message, so the loading indicator
						// stays on.
						if ("fwdj".equals(payType)) {
							Message msg = handler.obtainMessage();
							msg.what = Constants.CODE_OK;
							msg.obj = result;
							handler.sendMessage(msg);
						} else if ("alipay".equals(payType)) {
							Message msg = handler.obtainMessage();
							msg.what = CODE_AILI_PAY;
							msg.obj = result;
							handler.sendMessage(msg);
						} else if ("wechat".equals(payType)) {
							Message msg = handler.obtainMessage();
							msg.what = CODE_WX_OK;
							msg.obj = result;
							handler.sendMessage(msg);

						}
					}

					@Override
					public void onError(Exception e) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_ERROR;
						handler.sendMessage(msg);
					}

					@Override
					public void notNet() {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_NONET;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 显示支付对话框
	 */
	private void showPayDialog() {
		// Assigned to the field rather than a local so that onClick can dismiss this sheet later.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.layout_order_pay);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView btn_pay_fubi = (TextView) window
				.findViewById(R.id.btn_pay_fubi);
		TextView btn_pay_alipay = (TextView) window
				.findViewById(R.id.btn_pay_alipay);
		TextView btn_pay_wx = (TextView) window.findViewById(R.id.btn_pay_wx);
		TextView btn_cancel = (TextView) window.findViewById(R.id.btn_cancel);

		btn_pay_fubi.setOnClickListener(OrderPayActivity.this);
		btn_pay_alipay.setOnClickListener(OrderPayActivity.this);
		btn_pay_wx.setOnClickListener(OrderPayActivity.this);
		btn_cancel.setOnClickListener(OrderPayActivity.this);

	}

	// 检查已安装的微信版本是否支持支付
	private boolean cheakWX() {
		// Compares the API level reported by the installed WeChat app with a fixed minimum. Below
		// it, onClick refuses WeChat payment.
		return (api.getWXAppSupportAPI() >= 570425345);
	}

	/**
	 * 支付回调
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Clears the indicator started by payOrder or setPaypsw before any branch runs.
			stopLoading();
			String result = null;
			switch (msg.what) {
			case Constants.CODE_OK:
				/**
				 * 如果是福币支付
				 */
				result = msg.obj + "";
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject job = new JSONObject(result);
						// "0" means a wrong password, "1" too little balance, "true" success with
						// a "user" object, and "false" failure. Any other state shows nothing.
						result = job.get("state") + "";
						if ("0".equals(result)) {
							ToastUtils.showToast(OrderPayActivity.this,
									"支付密码错误", 100);
						} else if("1".equals(result)){
							ToastUtils.showToast(OrderPayActivity.this,
									"用户余额不足", 100);
						}else if("true".equals(result)){
							ToastUtils.showToast(OrderPayActivity.this,
									"下单成功", 100);
							/**
							 * 支付完跟新sp的余额
							 */
							job = job.getJSONObject("user");
							String u_jifen = job.get("integral") + "";
							String u_bi = job.get("money") + "";
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("u_bi", u_bi);
							editor.putString("u_jifen", u_jifen);
							editor.commit();
							Intent intent = new Intent(OrderPayActivity.this,
									MainActivity.class);
							startActivity(intent);
						}else if("false".equals(result)){
							ToastUtils.showToast(OrderPayActivity.this,
									"下单失败", 100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(OrderPayActivity.this, "访问异常", 100);
					}
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(OrderPayActivity.this, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(OrderPayActivity.this, "网络异常", 100);
				break;
			case SDK_PAY_FLAG: {
				result = msg.obj + "";
				// PayResult splits the SDK's result string, and only its resultStatus decides
				// which toast is shown.
				PayResult payResult = new PayResult(result);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrderPayActivity.this,
							MainActivity.class);
					startActivity(intent);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderPayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OrderPayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case CODE_AILI_PAY:
				result = msg.obj + "";
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject job = new JSONObject(result);
						// On "true", the "pararm" string is the order info handed unchanged to the
						// Alipay SDK.
						result = job.get("state") + "";
						if ("true".equals(result)) {
							// 支付宝返回
							indentId = "" + job.get("indentId");
							String orderInfo = job.getString("pararm");
							alipay(orderInfo);
						} else {
							Toast.makeText(OrderPayActivity.this, "下单失败",
									100).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(OrderPayActivity.this, "访问异常", 100);
					}
				}
				break;
			case CODE_WX_OK:
				result = msg.obj + "";
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						result = json.get("state") + "";
						if ("true".equals(result)) {
							ToastUtils.showToast(OrderPayActivity.this, "下单成功",
									100);
							indentId = "" + json.get("indentId");
							// The keys read from "pararm" must match what the server sends, since
							// any missing key throws JSONException and shows the access-error
							// toast.
							json = json.getJSONObject("pararm");
							PayReq req = new PayReq();
							req.appId = json.getString("appid");
							req.partnerId = json.getString("partnerid");
							req.prepayId = json.getString("prepayid");
							req.nonceStr = json.getString("noncestr");
							req.timeStamp = json.getString("timestamp");
							req.packageValue = json.getString("package");
							req.sign = json.getString("sign");
							req.extData = "app data"; // optional
							// sendReq only hands the request to the WeChat app. The outcome
							// arrives later through the WXPayEntryActivity listener registered in
							// addListener.
							api.sendReq(req);
							Toast.makeText(OrderPayActivity.this, "正常调起支付",
									Toast.LENGTH_SHORT).show();
						} else if ("false".equals(result)) {
							ToastUtils.showToast(OrderPayActivity.this, "下单失败",
									100);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(OrderPayActivity.this, "访问异常", 100);
					}

				} else {
					Toast.makeText(OrderPayActivity.this, "返回错误",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case CODE_PSW_OK:
				result = msg.obj + "";
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject job = new JSONObject(result);
						// Unlike the other branches, which compare state as a string, this one
						// requires a JSON boolean, and anything else lands in the catch with no
						// toast.
						boolean state = job.getBoolean("state");
						if (state) {
							ToastUtils.showToast(OrderPayActivity.this,
									"密码创建成功", 100);
							/**
							 * 本地记录已经设置过支付密码
							 */
							SharedPreferences.Editor editor = sp.edit();
							// Only this marker is stored, never the password. The balance branch
							// of onClick checks only whether the value is empty.
							editor.putString("u_payPaw", "paypwd_is_set");
							editor.commit();
						} else {
							ToastUtils.showToast(OrderPayActivity.this,
									"密码创建失败", 100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 支付宝支付
	 */
	private void alipay(final String payInfo) {

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 设置支付密码
	 * 
	 * @param id
	 *            用户id
	 */
	private void setPaypsw(String id, String payPwd) {
		startLoading();
		// The reply comes back as CODE_PSW_OK, and failures share the CODE_ERROR and CODE_NONET
		// toasts with order payment.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/user/updatePayPwdApp.app", new String[] {
				"id", "payPwd" }, new String[] { id, payPwd },
				new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_PSW_OK;
						msg.obj = result;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_ERROR;
						handler.sendMessage(msg);
					}

					@Override
					public void notNet() {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_NONET;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 设置支付密码时的输入次数及两次输入的密码
	 */
	int i = 0;
	String pswone = "";
	String pswtwo = "";

	// 连续设置支付密码对话框
	private void showSetpswdialog() {
		// Reset so that a reopened dialog always starts with the first entry.
		i = 0;
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.layout_pay_password);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final GridPasswordView gpv_my_password = (GridPasswordView) window
				.findViewById(R.id.gpv_my_password);
		final TextView tv_pay_title = (TextView) window
				.findViewById(R.id.tv_pay_title);
		tv_pay_title.setText("请设置支付密码");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				gpv_my_password.forceInputViewGetFocus();
			}
		}, 50);
		// 监听
		gpv_my_password
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onChanged(String psw) {

					}

					@Override
					public void onMaxLength(String psw) {
						// Second full entry: the password is submitted only if it equals the
						// first, and the dialog then closes.
						if (1 == i) {
							pswtwo = psw;
							// 做判断看两个密码是否一致
							if (pswone.equals(pswtwo)) {
								// 跟新密码到服务器端
								SharedPreferences sp = OrderPayActivity.this
										.getSharedPreferences("appinfo",
												MODE_PRIVATE);
								setPaypsw(sp.getString("u_id", ""), pswtwo);
								alertDialog.dismiss();
							} else {
								/**
								 * 两次密码不一致 2.清空密码框,提示请从新设置密码
								 */
								new Handler().postDelayed(new Runnable() {
									public void run() {
										gpv_my_password.clearPassword();
									}
								}, 50);
								tv_pay_title.setText("请设置支付密码");
								ToastUtils.showToast(OrderPayActivity.this,
										"两次密码输入不一致，请重新输入", 100);
							}
							// Reset in both branches, so after a mismatch the next full entry is
							// treated as a new first entry.
							i = 0;
						} else {
							/**
							 * 第一次读取密码
							 */
							i++;
							pswone = psw;
							tv_pay_title.setText("请再次输入支付密码");
							// Clearing is posted with a delay so the grid empties after this
							// onMaxLength callback has returned, ready for the confirming entry.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									gpv_my_password.clearPassword();
								}
							}, 50);
						}
					}
				});
	}
}
