/*
 * Presents an about screen with six actions. Two open PersonalInfoActivity with a fixed topic id
 * and title, one replays the welcome screen, one offers an update check and one logs out. The last
 * sets a payment password through a bottom dialog. That dialog asks for the password twice, using
 * the fields i, pswone and pswtwo to carry state between the two full entries. On a match
 * setPaypsw posts it with the stored user id, and handler reports the server's boolean state as a
 * toast.
 */
package com.zalsatra.wash.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.UpdateManager;
import com.zalsatra.wash.R;
import com.zalsatra.wash.gridpasswordview.GridPasswordView;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.welcome.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMainAboutActivity extends BaseActivity implements
		View.OnClickListener {

	private BaseTitleBar title_bar;
	private TextView btn_about_question;
	private TextView btn_about_agreement;
	private TextView btn_about_update;
	private TextView btn_about_guide;
	private TextView btn_about_exit;
	private TextView btn_about_updatapaypsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activty_about);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		btn_about_question = (TextView) findViewById(R.id.btn_about_question);
		btn_about_agreement = (TextView) findViewById(R.id.btn_about_agreement);
		btn_about_update = (TextView) findViewById(R.id.btn_about_update);
		btn_about_guide = (TextView) findViewById(R.id.btn_about_guide);
		btn_about_exit = (TextView) findViewById(R.id.btn_about_exit);
		btn_about_updatapaypsw = (TextView) findViewById(R.id.btn_about_updatapaypsw);
	}

	@Override
	public void initData() {
		title_bar.setTitle("关于我们");
		setImmerseLayout(title_bar.layout_title);
	}

	@Override
	public void addListener() {
		btn_about_question.setOnClickListener(this);
		btn_about_agreement.setOnClickListener(this);
		btn_about_update.setOnClickListener(this);
		btn_about_guide.setOnClickListener(this);
		btn_about_exit.setOnClickListener(this);
		btn_about_updatapaypsw.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the navigation cases set an intent; the dialog cases leave it null so nothing is
		// started.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_about_question:
			intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("topID", "402880f05692d7a2015692deb75f0004");
			intent.putExtra("title", "常见问题");
			break;
		case R.id.btn_about_agreement:
			intent = new Intent(this, PersonalInfoActivity.class);
			intent.putExtra("topID", "402880f05692d7a2015692df017a0005");
			intent.putExtra("title", "用户协议");
			break;
		case R.id.btn_about_update:
			showUpdate();
			break;
		case R.id.btn_about_guide:
			intent = new Intent(this, WelcomeActivity.class);
			break;
		case R.id.btn_about_exit:
			showExit();
			break;
		case R.id.btn_about_updatapaypsw:
			showdialog();
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 提示更新版本
	 */
	public void showUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("版本升级").setMessage("是否检测版本跟新？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new UpdateManager is built per tap and given a relative request path
						// and an apk file name.
						UpdateManager manager = new UpdateManager(
								PersonalMainAboutActivity.this);
						manager.checkUpdate("code/findCodeAllByTypeApp.app", "福务到家.apk");
						dialog.dismiss();
					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 退出账号提示
	 */

	public void showExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("退出账号").setMessage("是否退出当前账号？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears every "appinfo" key, including the user id, points and count
						// written elsewhere.
						SharedPreferences sp = getSharedPreferences("appinfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						// 清空地址id
						SharedPreferences spaddress = getSharedPreferences(
								"address", Context.MODE_PRIVATE);
						SharedPreferences.Editor editoraddress = spaddress.edit();
						// Resets the address id to empty, which makes the mall adapter send the
						// user to address selection before the next redemption.
						editoraddress.putString("id", "");
						editoraddress.commit();
						dialog.dismiss();
						// Closes only this screen after logout.
						finish();
						ToastUtils.showToast(PersonalMainAboutActivity.this,
								"账号退出成功！", 100);

					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 提示输入支付密码dialog
	int i = 0;
	/**
	 * State for the two-step entry: i is 0 while awaiting the first entry and 1 while awaiting the
	 * confirmation; pswone holds the first entry.
	 */
	String pswone = "";
	String pswtwo = "";

	private void showdialog() {
		// Reset on every opening so a half-finished earlier attempt does not count as the first
		// entry.
		i = 0;
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// Clearing this flag lets the soft keyboard show for input inside the AlertDialog.
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		// Called after show() so the dialog's window already exists to take the custom layout.
		window.setContentView(R.layout.layout_pay_password);
		// 设置显示位置
		window.setGravity(Gravity.BOTTOM);

		// 设置动画
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full-width panel with its height set by its content, pinned to the bottom.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final GridPasswordView gpv_my_password = (GridPasswordView) window
				.findViewById(R.id.gpv_my_password);
		final TextView tv_pay_title = (TextView) window
				.findViewById(R.id.tv_pay_title);
		tv_pay_title.setText("请设置支付密码");
		// 延时弹出键盘
		Handler handler = new Handler();
		// Focus is forced 50 ms later instead of directly, after the current setup work has run.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 自动弹出键盘
				gpv_my_password.forceInputViewGetFocus();
			}
		}, 50);
		gpv_my_password
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onMaxLength(String psw) {
						// Second full entry: for example 123456 then 123456 posts and dismisses,
						// while 123456 then 654321 clears the grid and shows a toast.
						if (1 == i) {
							pswtwo = psw;
							if (pswone.equals(pswtwo)) {
								SharedPreferences sp = getSharedPreferences(
										"appinfo", Context.MODE_PRIVATE);
								setPaypsw(sp.getString("u_id", ""), pswtwo);
								alertDialog.dismiss();
							} else {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										gpv_my_password.clearPassword();
									}
								}, 50);
								tv_pay_title.setText("请设置支付密码");
								ToastUtils.showToast(PersonalMainAboutActivity.this,"两次密码输入不一致，请重新输入",100);
							}
							// Reset in both branches, so a mismatch starts over from the first
							// entry.
							i = 0;

						} else {
							// First full entry: remember it, switch the prompt to the confirmation
							// and clear the grid after a short delay.
							i++;
							pswone = psw;
							tv_pay_title.setText("请再次输入支付密码");
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									gpv_my_password.clearPassword();
								}
							}, 50);

						}
					}

					@Override
					public void onChanged(String psw) {
					}
				});

	}

	private void setPaypsw(String id, String payPwd) {
		startLoading();
		HttpConnectUtil.HttpCallbackListener httpCallback = new HttpConnectUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;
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
		};
		// Sends the user id, which is an empty string if none is stored, together with the
		// confirmed password.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/user/updatePayPwdApp.app",
				new String[] { "id", "payPwd" }, new String[] { id, payPwd },
				httpCallback);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = "" + msg.obj;
				if (!TextUtils.isEmpty(result)) {

					try {
						JSONObject jsonObject = new JSONObject(result);

						// Reads "state" as a boolean; a missing key is only logged, with no toast.
						Boolean istrue = jsonObject.getBoolean("state");
						if (istrue) {
							ToastUtils.showToast(
									PersonalMainAboutActivity.this, "修改密码成功",
									100);

						} else {
							ToastUtils.showToast(
									PersonalMainAboutActivity.this, "修改密码失败",
									100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(PersonalMainAboutActivity.this, "访问异常",
						100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(PersonalMainAboutActivity.this, "网络异常",
						100);
				break;

			default:
				break;
			}

		}
	};

}
