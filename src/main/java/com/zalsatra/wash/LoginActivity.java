/*
 * Signs a user in with a phone number and password, or through QQ or WeChat authorization, by
 * posting to the server and storing the returned profile in the "appinfo" preferences. Both paths
 * show a loading indicator and hand the HTTP outcome to one Handler as a message whose what code
 * selects success, error or no-network handling. On success the handler saves the user fields
 * through the shared editor, registers the user id and role with JPush, and finishes. The
 * forget-password and registration screens are opened for result, and an account they return
 * pre-fills the fields.
 */
package com.zalsatra.wash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yu.base.BaseActivity;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.Verify;
import com.zalsatra.wash.info.Constants;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_new_forget, tv_new_reg;
	private ImageView btn_qq_login, btn_wx_login;
	private EditText et_login_username, et_login_password;
	private CheckBox cb_login_remembe;
	private Button btn_login;
	/**
	 * Editor on the "appinfo" preferences, created in initData and reused by the response handler
	 * and the OAuth callbacks; each of them commits its own changes.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Kept once a QQ or WeChat login starts, so onActivityResult can pass results on to it; stays
	 * null until then.
	 */
	private UMShareAPI mShareAPI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_new_forget = (TextView) findViewById(R.id.tv_new_forget);
		tv_new_reg = (TextView) findViewById(R.id.tv_new_reg);
		btn_qq_login = (ImageView) findViewById(R.id.btn_qq_login);
		btn_wx_login = (ImageView) findViewById(R.id.btn_wx_login);
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		cb_login_remembe = (CheckBox) findViewById(R.id.cb_login_remembe);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	@Override
	public void initData() {
		SharedPreferences sp = getSharedPreferences("appinfo", MODE_PRIVATE);
		editor = sp.edit();
		// When the remember box was checked at the last successful login, the saved account and
		// password are restored into the fields; otherwise both stay empty.
		boolean isremenbe = sp.getBoolean("isremenbe", false);
		cb_login_remembe.setChecked(isremenbe);
		if (isremenbe) {
			et_login_username.setText(sp.getString("username", ""));
			et_login_password.setText(sp.getString("password", ""));
		}
		setImmerseLayout();
	}

	@Override
	public void addListener() {
		tv_new_forget.setOnClickListener(this);
		tv_new_reg.setOnClickListener(this);
		btn_qq_login.setOnClickListener(this);
		btn_wx_login.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	protected void setImmerseLayout() {
		// The translucent status bar flag exists only from API 19, so older devices keep the
		// default window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String username = et_login_username.getText()+"";
			String password = et_login_password.getText()+"";
			// Checks run in order: both fields filled, then a valid mobile number, then the
			// password rule; a failing field is cleared and no request is sent.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				if (!Verify.isMobileNum(username)) {
					et_login_username.setText("");
					ToastUtils.showToast(this, "请输入合法的账号", 100);
					return;
				}
				if (!Verify.checkLoginNameTwo(password)) {
					et_login_password.setText("");
					ToastUtils.showToast(this, "请输入合法的密码", 100);
					return;
				}
				loginAPP(username,password);
			} else {
				ToastUtils.showToast(this, "账号和密码不能为空", 100);
			}
			break;
		case R.id.tv_new_forget:
			// Forget and register share request code 10; onActivityResult fills in the returned
			// account only when the result code is also 10.
			Intent intent = new Intent(this, ForgetActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_new_reg:
			Intent intent1 = new Intent(this, RegActivity.class);
			startActivityForResult(intent1, 10);
			break;
		case R.id.btn_qq_login:
			loginQQ();
			break;
		case R.id.btn_wx_login:
			loginWX();
			break;
		default:
			break;
		}
	}

	private void loginAPP(String username,String password){
		// Shows the loading indicator; the handler hides it again whichever callback fires.
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/login/appLogin.app", new String[]{
				"userName",
				"password"
		},new String[]{
				username,
				password
		}, new HttpConnectUtil.HttpCallbackListener() {
			
			@Override
			public void onSuccess(String result) {
				Message message = Message.obtain();
				message.obj = result;
				message.what = Constants.CODE_OK;
				handlder.sendMessage(message);
			}
			
			@Override
			public void onError(Exception e) {
				Message message = Message.obtain();
				message.what = Constants.CODE_ERROR;
				handlder.sendMessage(message);
			}
			
			@Override
			public void notNet() {
				Message message = Message.obtain();
				message.what = Constants.CODE_NONET;
				handlder.sendMessage(message);
			}
		});
	}
	
	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, the
	 * main thread, and every toast and view change below runs there.
	 */
	private Handler handlder = new Handler(){
		public void handleMessage(android.os.Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				// A null result turns into the text null, which is not empty but fails JSON
				// parsing, so it ends in the catch branch.
				String res = msg.obj+"";
				if(TextUtils.isEmpty(res)){
					ToastUtils.showToast(LoginActivity.this, "登录请求内容异常", 100);
				}else{
					try {
						String toast = "";
						JSONObject jo = new JSONObject(res);
						if(!jo.isNull("msg")){
							toast = jo.getString("msg");
						}
						// Only a response carrying loginUser counts as a login; without it the
						// server message is toasted and the screen stays open.
						if(!jo.isNull("loginUser")){
							jo = jo.getJSONObject("loginUser");
							// getString throws when a key is missing, and since every read comes
							// before the first put, such a response leaves the editor untouched
							// and shows the error toast.
							String u_id = jo.getString("id");
							String u_img = jo.getString("img");
							// Read with get so a number or a string both become text.
							String integral = jo.get("integral")+"";
							String money = jo.get("money")+"";
							jo.getString("password");
							String payPaw = jo.getString("payPwd");
							String phone = jo.getString("phone");
							String role = jo.getString("role");
							editor.putString("u_id", u_id);
							editor.putString("u_img", u_img);
							editor.putString("u_bi", money);
							editor.putString("u_jifen", integral);
							editor.putString("u_payPaw", TextUtils.isEmpty(payPaw) ? "" : "paypwd_is_set");//只记录是否设置过支付密码
							editor.putString("username", phone);
							// The password comes from the field, not the response; unchecking the
							// box deletes any saved copy.
							if (cb_login_remembe.isChecked()) {
								editor.putString("password",et_login_password.getText()+"");
								editor.putBoolean("isremenbe", true);
							} else {
								editor.remove("password");
								editor.putBoolean("isremenbe", false);
							}
							// commit writes synchronously, so the stored user is in place before
							// the activity finishes.
							editor.commit();
							Set<String> tags = new HashSet<String>();
							tags.add(role);
							// The push alias is the user id and the only tag is the role; the
							// registration result is ignored.
							JPushInterface.setAliasAndTags(LoginActivity.this, u_id, tags, new TagAliasCallback() {
								@Override
								public void gotResult(int arg0, String arg1, Set<String> arg2) {
								}
							});
							finish();
						}
						// Runs on success too, after finish, and shows an empty toast when the
						// response had no msg.
						ToastUtils.showToast(LoginActivity.this, toast, 100);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(LoginActivity.this, "登录请求内容异常", 100);
					}
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(LoginActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(LoginActivity.this, "网络异常", 100);
				break;
			}
		};
	};
	
	private void loginQQ() {
		// Disabled until the authorization callback fires, so repeated taps cannot start a second
		// flow.
		btn_qq_login.setEnabled(false);
		mShareAPI = UMShareAPI.get( this );
		SHARE_MEDIA platform = SHARE_MEDIA.QQ;
		// Two steps: doOauthVerify authorizes, then getPlatformInfo fetches the profile whose
		// openid and avatar are sent to thirdlyLogin.
		mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
			@Override
			public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
				btn_qq_login.setEnabled(true);
				mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
					}
					
					@Override
					public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
						// QQ reports these under openid, profile_image_url and screen_name; the
						// WeChat flow reads headimgurl and nickname instead.
						String openid = arg2.get("openid");
						String image = arg2.get("profile_image_url");
						String name = arg2.get("screen_name");
						// The display name is committed before the server call, so it stays stored
						// even if that login fails.
						editor.putString("username_t", name);
						editor.commit();
						thirdlyLogin(openid,image);
					}
					
					@Override
					public void onCancel(SHARE_MEDIA arg0, int arg1) {
					}
				});
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				// Authorization errors and cancels both re-enable the button.
				ToastUtils.showToast(getApplicationContext(), "登录失败", 100);
				btn_qq_login.setEnabled(true);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				ToastUtils.showToast(getApplicationContext(), "登录关闭", 100);
				btn_qq_login.setEnabled(true);
			}
		});
	}
	
	private void loginWX() {
		btn_wx_login.setEnabled(false);
		mShareAPI = UMShareAPI.get( this );
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
		mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
			@Override
			public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
				btn_wx_login.setEnabled(true);
				mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
					}
					
					@Override
					public void onComplete(SHARE_MEDIA arg0, int arg1, Map<String, String> arg2) {
						String openid = arg2.get("openid");
						String image = arg2.get("headimgurl");
						String name = arg2.get("nickname");
						editor.putString("username_t", name);
						editor.commit();
						thirdlyLogin(openid,image);
					}
					
					@Override
					public void onCancel(SHARE_MEDIA arg0, int arg1) {
					}
				});
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				ToastUtils.showToast(getApplicationContext(), "登录失败", 100);
				btn_wx_login.setEnabled(true);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				ToastUtils.showToast(getApplicationContext(), "登录关闭", 100);
				btn_wx_login.setEnabled(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The social SDK receives its authorization results through this activity's result
		// callback, so they are forwarded whenever a flow was started.
		if(mShareAPI != null){
			mShareAPI.onActivityResult(requestCode, resultCode, data);
		}
		// Result code 10 with the uname and upsw extras pre-fills the login fields from the forget
		// or register screen.
		if (10 == requestCode && 10 == resultCode) {
			String uname = data.getStringExtra("uname");
			String upsw = data.getStringExtra("upsw");
			et_login_username.setText(uname);
			et_login_password.setText(upsw);
		}
	}
	
	private void thirdlyLogin(String id,String img){
		startLoading();
		// Sends the platform openid as id with the avatar URL; the response goes to the same
		// handler as a password login, so the same profile handling applies.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/login/thirdlyLogin.app", new String[]{
				"id",
				"img"
		}, new String[]{
				id,
				img
		}, new HttpConnectUtil.HttpCallbackListener() {
			
			@Override
			public void onSuccess(String result) {
				Message msg = handlder.obtainMessage();
				msg.what = Constants.CODE_OK;
				msg.obj = result;
				handlder.sendMessage(msg);
			}
			
			@Override
			public void onError(Exception e) {
				Message msg = handlder.obtainMessage();
				msg.what = Constants.CODE_ERROR;
				handlder.sendMessage(msg);
			}
			
			@Override
			public void notNet() {
				Message msg = handlder.obtainMessage();
				msg.what = Constants.CODE_NONET;
				handlder.sendMessage(msg);
			}
		});
	}
}
