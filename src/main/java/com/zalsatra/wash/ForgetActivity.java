/*
 * Lets a user reset a forgotten password by phone. A registration layout is relabelled; the send
 * button asks the server for an SMS verification code and starts a 60-second countdown, and the
 * save button validates the form and posts the phone, new password and code. Both requests report
 * back through callbacks that only post a Message, and the shared handler hides the loading
 * indicator and shows the outcome. The field code, set from the code-request reply, decides
 * whether saving is allowed at all.
 */
package com.zalsatra.wash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.Verify;
import com.zalsatra.wash.info.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleBar title_bar;
    private TextView btn_reg;
    private TextView btn_send_code;//获取验证码
    private EditText et_reg_username;
    private EditText et_reg_code;
    private EditText et_reg_password;
    private EditText et_reg_password_two;

    /**
     * Message type for the code-request reply, and also the result code returned to the caller
     * after a successful reset; the switch in handler needs it to differ from the Constants codes,
     * which the compiler enforces for case labels.
     */
    private final int CODE_CODE_OK = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity_reg);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        btn_reg = (TextView) findViewById(R.id.btn_reg);
        btn_send_code = (TextView) findViewById(R.id.btn_send_code);
        et_reg_username = (EditText) findViewById(R.id.et_reg_username);
        et_reg_code = (EditText) findViewById(R.id.et_reg_code);
        et_reg_password = (EditText) findViewById(R.id.et_reg_password);
        et_reg_password_two = (EditText) findViewById(R.id.et_reg_password_two);
    }

    @Override
    public void initData() {
        // The registration layout is reused, so the title, button label and hints are replaced
        // here; the second password field keeps its layout hint.
        title_bar.setTitle("找回密码");
        setImmerseLayout(title_bar.layout_title);

        btn_reg.setText("保存");
        et_reg_username.setHint("请输入绑定手机号码");
        et_reg_code.setHint("请输入短信验证码");
        et_reg_password.setHint("请重新设置密码");
    }

    @Override
    public void addListener() {
        btn_reg.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);

        title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code://获取验证码
                // Appending "" turns the Editable into a String, so an empty field gives "" rather
                // than null.
                String phone = et_reg_username.getText() + "";
                if ("".equals(phone)) {
                    et_reg_username.setText("");
                    ToastUtils.showToast(this, "请输入手机号", 100);
                } else if (Verify.isMobileNum(phone)) {
                    // The countdown starts as soon as the request is sent, not when the server
                    // answers, so it runs even if the request fails.
                    getCode(phone);
                    mc = new MyCount(60000L, 1000);
                    mc.start();//开启计时器,60秒后可重新获取
                } else {
                    ToastUtils.showToast(this, "请输入合法的手机号", 100);
                }
                break;
            case R.id.btn_reg:
                String username = et_reg_username.getText() + "";
                String editcode = et_reg_code.getText() + "";
                String password = et_reg_password.getText() + "";
                String password_two = et_reg_password_two.getText() + "";

                // Checks run in a fixed order and stop at the first failure: all four fields
                // non-empty, phone format, a successful code request, the password rule, then
                // matching passwords. Each failing check clears only the field or fields it
                // rejects.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(editcode)
                        && !TextUtils.isEmpty(password_two)) {
                    if (!Verify.isMobileNum(username)) {
                        et_reg_username.setText("");
                        ToastUtils.showToast(ForgetActivity.this, "请输入合法的账号", 100);
                    } else if (TextUtils.isEmpty(code)) {//未获取验证码, 验证码由服务器核对
                        et_reg_code.setText("");
                        ToastUtils.showToast(this, "请输入正确的验证码", 100);
                    } else if (!Verify.checkLoginNameTwo(password)) {
                        et_reg_password.setText("");
                        ToastUtils.showToast(ForgetActivity.this, "请输入合法的密码", 100);
                    } else if (!password.equals(password_two)) {
                        et_reg_password.setText("");
                        et_reg_password_two.setText("");
                        ToastUtils.showToast(ForgetActivity.this, "两次密码输入不一致请重新输入", 100);
                    } else {
                        updataPSW(username, password, editcode);//请求网络
                    }
                } else {
                    ToastUtils.showToast(ForgetActivity.this, "内容不能为空", 100);
                }
                break;
        }
    }

    /**
     * Posts phone, new password and typed code as parallel arrays, where keys[i] pairs with
     * vals[i]. The callbacks only build Messages, so all UI work happens in handler.
     */
    private void updataPSW(String phone, String password, String code) {
        startLoading();
        String[] keys = new String[]{"phone", "password", "code"};
        String[] vals = new String[]{phone, password, code};
        HttpConnectUtil.sendPost("https://203.0.113.62:8080/fwdj/user/updateUserApp.app", keys, vals, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                // obtainMessage takes a pooled Message already targeted at handler; the reply text
                // travels in obj.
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
        });
    }

    /**
     * Empty means no successful code request yet; once set it stays for the rest of the activity's
     * life, even if the phone number is edited afterwards.
     */
    private String code = "";//获取验证码的回复, 不含验证码
    private MyCount mc;

    @Override
    protected void onDestroy() {
        if (mc != null) {
            // Stops ticks that would otherwise keep updating btn_send_code after the activity is
            // gone; only the most recently started timer is held in mc.
            mc.cancel();
        }
        super.onDestroy();
    }

    /**
     * Same pattern as updataPSW, but the success Message uses CODE_CODE_OK so handler can tell the
     * two replies apart.
     */
    private void getCode(String phone) {
        startLoading();
        String[] keys = new String[]{"phone"};
        String[] vals = new String[]{phone};
        HttpConnectUtil.sendPost("https://203.0.113.62:8080/fwdj/user/applyVerifyCode.app", keys, vals, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                Message msg = handler.obtainMessage();
                msg.what = CODE_CODE_OK;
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
     * Drives the label and clickability of btn_send_code during the 60-second wait, ticking once
     * per second.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_send_code.setText(   "获取验证码");
            btn_send_code.setBackgroundResource(R.drawable.circle_button_bg2);
            btn_send_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59400 ms left shows 59 seconds; clickable is set
            // false on every tick and only onFinish turns it back on.
            btn_send_code.setText("请等待" + millisUntilFinished / 1000 + "秒");
            btn_send_code.setBackgroundResource(R.drawable.circle_button_bg);
            btn_send_code.setClickable(false);
        }
    }

    /**
     * Built without a Looper argument while the activity is constructed on the main thread, so it
     * uses that thread's Looper and handleMessage runs there even if the network callbacks arrive
     * on another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or failure, ends the loading started by getCode or updataPSW.
            stopLoading();
            switch (msg.what) {
                case CODE_CODE_OK://获取验证码的返回
                    JSONObject obj;
                    String response = msg.obj + "";
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            obj = new JSONObject(response);
                            // get plus "" turns a numeric or string JSON value into text, so 5 and
                            // "5" both read "5"; a missing key throws JSONException, which is only
                            // logged, leaving code unchanged.
                            String codenum = obj.get("code") + "";
                            if ("-1".equals(codenum)) {//不正确.
                                ToastUtils.showToast(ForgetActivity.this, "获取验证码失败", 100);
                            } else {
                                code = codenum;
                                ToastUtils.showToast(ForgetActivity.this, "获取验证码成功,请耐心等待", 100);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case Constants.CODE_OK://修改密码的返回
                    JSONObject object;
                    String resp = msg.obj + "";
                    try {
                        if (!TextUtils.isEmpty(resp)) {
                            object = new JSONObject(resp);
                            String state = object.get("state") + "";
                            // Any other state value, an empty reply or unparsable JSON shows no
                            // message and leaves the activity open.
                            if ("0".equals(state)) {
                                ToastUtils.showToast(ForgetActivity.this, "验证码与手机不匹配", 100);
                            } else if ("1".equals(state)) {
                                ToastUtils.showToast(ForgetActivity.this, "修改密码成功", 100);
                                //传值返回.
                                Intent intent = new Intent();
                                // The name and password are read from the fields again at reply
                                // time rather than taken from the request arguments.
                                intent.putExtra("uname", et_reg_username.getText() + "");
                                intent.putExtra("upsw", et_reg_password.getText() + "");
                                // Result code is CODE_CODE_OK, i.e. 10, the same number used as
                                // the code-reply message type.
                                setResult(CODE_CODE_OK, intent);
                                finish();
                            } else if ("2".equals(state)) {
                                ToastUtils.showToast(ForgetActivity.this, "修改密码失败", 100);
                            } else if ("3".equals(state)) {
                                ToastUtils.showToast(ForgetActivity.this, "该用户不存在", 100);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case Constants.CODE_ERROR:
                    // Used by both requests, so the toast does not say which one failed.
                    ToastUtils.showToast(ForgetActivity.this, "访问异常", 100);
                    break;
                case Constants.CODE_NONET:
                    ToastUtils.showToast(ForgetActivity.this, "网络异常", 100);
                    break;
                default:
                    break;
            }
        }
    };
}
