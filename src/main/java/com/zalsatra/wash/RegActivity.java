/*
 * Drives phone-number registration in two network steps, then sets a payment password in a dialog.
 * Requesting a verification code keeps the server's non-failure reply in a field and starts a
 * 60-second lockout on the send button. The register button checks the form and posts phone,
 * password and the typed code; a success reply gives a user id and opens a bottom dialog where the
 * payment password is typed twice and then posted. All three requests report through one Handler,
 * whose message code selects how the reply JSON is read, and the last step hands the phone and
 * login password back to the caller before finishing.
 */
package com.zalsatra.wash;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.Verify;
import com.zalsatra.wash.gridpasswordview.GridPasswordView;
import com.zalsatra.wash.info.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :注册
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleBar title_bar;
    private TextView btn_send_code;
    private EditText et_reg_username;
    private EditText et_reg_code;
    private EditText et_reg_password;
    private EditText et_reg_password_two;
    private TextView btn_reg;

    /**
     * Message codes for this screen only: 10 marks a verification-code reply and 11 a
     * payment-password reply, while registration replies use the shared Constants.CODE_OK.
     */
    private final int CODE_CODE_OK = 10;
    private final int CODE_PAY_OK = 11;
    private AlertDialog alertDialog;
    /**
     * Hold the first and second payment-password entries from the dialog so they can be compared
     * once the grid has been filled twice.
     */
    String pswone = "";
    String pswtwo = "";
    private String code = "";//获取验证码的回复, 不含验证码
    /**
     * The countdown that is running now; kept in a field so onDestroy can cancel it.
     */
    private MyCount mc;
    /**
     * Created as a field initializer, so it posts to the thread that builds the activity, and the
     * network callbacks below reach the views only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, good or bad, ends the loading indicator that startLoading opened before
            // the request.
            stopLoading();
            switch (msg.what) {
                case Constants.CODE_ERROR:
                    ToastUtils.showToast(RegActivity.this, "访问异常", 100);
                    break;
                case Constants.CODE_NONET:
                    ToastUtils.showToast(RegActivity.this, "网络异常", 100);
                    break;
                case CODE_CODE_OK:
                    // Concatenating with "" turns a null obj into the text "null", which is not
                    // empty and then fails JSON parsing.
                    String text = "" + msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            JSONObject object = new JSONObject(text);
                            // Reading through get plus "" matches both a numeric -1 and the string
                            // "-1".
                            String codenum = "" + object.get("code");
                            if ("-1".equals(codenum)) {
                                ToastUtils.showToast(RegActivity.this, "获取验证码失败", 100);
                            } else {
                                // Any code other than -1 is kept, and that non-empty field is what
                                // later lets the register button proceed.
                                code = codenum;
                                ToastUtils.showToast(RegActivity.this, "获取验证码成功,请耐心等待", 100);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the user sees no toast and the
                            // code field keeps its old value.
                            e.printStackTrace();
                        }
                    }
                    break;
                case Constants.CODE_OK://注册用户
                    String regresult = "" + msg.obj;
                    try {
                        if (!TextUtils.isEmpty(regresult)) {
                            JSONObject object = new JSONObject(regresult);
                            // State 0 means the code does not match the phone, 1 success with an
                            // entity, 2 an existing account, and any other value is shown as a
                            // general failure.
                            String state = "" + object.get("state");
                            if ("0".equals(state)) {
                                ToastUtils.showToast(RegActivity.this, "验证码与手机不匹配", 100);
                            } else if ("1".equals(state)) {
                                // The new user's id is needed later by setPaypsw, so the dialog
                                // opens only when the id is non-empty.
                                JSONObject entity = object.getJSONObject("entity");
                                u_id = entity.getString("id");
                                if (!TextUtils.isEmpty(u_id))
                                    showdialog();
                            } else if ("2".equals(state)) {
                                ToastUtils.showToast(RegActivity.this, "该账户已存在", 100);
                            } else {
                                ToastUtils.showToast(RegActivity.this, "注册失败", 100);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_PAY_OK://创建密码
                    String result = "" + msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Here state is read as a boolean, unlike the registration reply where
                            // it is a number compared as text.
                            if (object.getBoolean("state")) {
                                ToastUtils.showToast(RegActivity.this, "创建密码成功", 100);
                                alertDialog.dismiss();

                                Intent intent = new Intent();
                                // The phone and login password are read from the form at this
                                // moment, so edits made while the dialog was open would be what is
                                // returned.
                                intent.putExtra("uname", "" + et_reg_username.getText());
                                intent.putExtra("upsw", "" + et_reg_password.getText());
                                // Result code 10 with extras uname and upsw tells the calling
                                // screen which account was just created.
                                setResult(10, intent);
                                finish();
                            } else {
                                ToastUtils.showToast(RegActivity.this, "创建密码失败", 100);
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
     * Server-assigned id of the registered user, set from the registration reply and sent with the
     * payment password.
     */
    private String u_id;

    @Override
    protected void onDestroy() {
        // Stops pending ticks from touching the send button after the activity is gone.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup reached from the base
        // class's onCreate finds these views.
        setContentView(R.layout.main_activity_reg);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        btn_send_code = (TextView) findViewById(R.id.btn_send_code);
        et_reg_username = (EditText) findViewById(R.id.et_reg_username);
        et_reg_code = (EditText) findViewById(R.id.et_reg_code);
        et_reg_password = (EditText) findViewById(R.id.et_reg_password);
        et_reg_password_two = (EditText) findViewById(R.id.et_reg_password_two);
        btn_reg = (TextView) findViewById(R.id.btn_reg);

    }

    @Override
    public void initData() {
        title_bar.setTitle("注册");
        setImmerseLayout(title_bar.layout_title);
    }

    @Override
    public void addListener() {
        btn_send_code.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_code:
                String username = et_reg_username.getText() + "";
                // Only an empty field is caught here; the format check below handles everything
                // else.
                if ("".equals(username)) {
                    et_reg_username.setText("");
                    ToastUtils.showToast(RegActivity.this, "请输入手机号", 100);
                } else {
                    if (Verify.isMobileNum(username)) {
                        getCode(username);
                        // Sixty seconds counted in one-second ticks, starting as soon as the
                        // request is sent, whether or not it later succeeds.
                        mc = new MyCount(60 * 1000, 1000);
                        mc.start();
                    } else {
                        ToastUtils.showToast(RegActivity.this, "请输入合法的手机号", 100);
                    }
                }
                break;
            case R.id.btn_reg:
                String username0 = et_reg_username.getText() + "";
                String code = et_reg_code.getText() + "";
                String psw0 = et_reg_password.getText() + "".trim();
                String psw1 = et_reg_password_two.getText() + "".trim();
                // Checks run in this order: nothing empty, valid phone, a code request has
                // succeeded, password passes the rule, both passwords match; the first failure
                // clears the bad field and stops.
                if (TextUtils.isEmpty(username0) || TextUtils.isEmpty(psw0) || TextUtils.isEmpty(code) || TextUtils.isEmpty(psw1)) {
                    ToastUtils.showToast(RegActivity.this, "内容不能为空", 100);
                } else {
                    if (!Verify.isMobileNum(username0)) {
                        et_reg_username.setText("");
                        ToastUtils.showToast(RegActivity.this, "请输入合法的账号", 100);
                    } else {
                        // This reads the field set by a successful code request, not the local
                        // code typed in the form; the typed code is what regUser sends.
                        if (TextUtils.isEmpty(this.code)) {//未获取验证码, 验证码由服务器核对
                            et_reg_code.setText("");
                            ToastUtils.showToast(RegActivity.this, "请输入正确的验证码", 100);
                        } else {
                            // On failure only the first password box is cleared; the confirmation
                            // box keeps its text.
                            if (!Verify.checkLoginNameTwo(psw0)) {
                                et_reg_password.setText("");
                                ToastUtils.showToast(RegActivity.this, "请输入合法的密码", 100);
                            } else {
                                if (!psw0.equals(psw1)) {
                                    et_reg_password.setText("");
                                    et_reg_password_two.setText("");
                                    ToastUtils.showToast(RegActivity.this, "两次密码输入不一致请重新输入", 100);
                                } else {
                                    //注册并且创建支付密码
                                    regUser(username0, psw0, code);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Counts payment-password entries in the dialog: 0 while waiting for the first entry, 1 while
     * waiting for the confirmation.
     */
    int i = 0;

    /**
     * 弹出密码框 设置密码
     */
    private void showdialog() {
        // Reset so each new dialog starts from the first entry even if an earlier one was left
        // half done.
        i = 0;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Clearing this flag lets the dialog window bring up the soft keyboard for the password
        // grid.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.setCanceledOnTouchOutside(true);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_pay_password);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final GridPasswordView gpv_my_password = (GridPasswordView) window.findViewById(R.id.gpv_my_password);
        final TextView tv_pay_title = (TextView) window.findViewById(R.id.tv_pay_title);
        tv_pay_title.setText("请设置支付密码");
        // Focus is forced after a 50 ms delay so the dialog's content view exists before the grid
        // asks for the keyboard.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpv_my_password.forceInputViewGetFocus();
            }
        }, 50);
        gpv_my_password.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onMaxLength(String psw) {
                // Example: the grid fills with A, so i goes 0 to 1 and A is kept; it fills again
                // with B; if A equals B the password is posted, otherwise the grid clears and the
                // title asks for a first entry again.
                if (1 == i) {
                    pswtwo = psw;
                    if (pswone.equals(pswtwo)) {
                        setPaypsw(u_id, pswtwo);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gpv_my_password.clearPassword();
                            }
                        }, 50);
                        tv_pay_title.setText("请设置支付密码");
                        ToastUtils.showToast(RegActivity.this, "两次密码输入不一致，请重新输入", 100);
                    }
                    // Reset in both branches, so after a match or a mismatch the next full entry
                    // counts as a new first entry.
                    i = 0;
                } else {
                    // First entry: store it, switch the title to the confirmation prompt and clear
                    // the grid after 50 ms for the second entry.
                    i = i + 1;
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
        });
    }


    /**
     * Locks the send-code button while counting and shows the seconds left; it changes only the
     * button, never the code field.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_send_code.setText("获取验证码");
            btn_send_code.setBackgroundResource(R.drawable.circle_button_bg2);
            // Restoring clickability and the original text lets the user ask for a new code once
            // the wait ends.
            btn_send_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the remainder, so for example 59800 ms left shows as 59.
            btn_send_code.setText("请等待" + millisUntilFinished / 1000 + "秒");

            btn_send_code.setBackgroundResource(R.drawable.circle_button_bg);
            // Set on every tick, so the button stays locked for the whole countdown even if
            // something re-enabled it between ticks.
            btn_send_code.setClickable(false);
        }
    }

    private void regUser(String phone, String psw, String code) {
        // The loading indicator opened here is closed by the Handler whichever callback fires.
        startLoading();
        HttpConnectUtil.sendPost("https://203.0.113.1:8080/fwdj/user/saveUserApp.app", new String[]{"phone", "password", "code"},
                new String[]{phone, psw, code}, new HttpConnectUtil.HttpCallbackListener() {
                    @Override
                    public void onSuccess(String json) {
                        // Replies come back through the Handler so the JSON is read and the views
                        // updated on the Handler's thread.
                        Message msg = handler.obtainMessage();
                        msg.what = Constants.CODE_OK;
                        msg.obj = json;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors and missing network carry no payload; the Handler only shows a
                        // toast for them.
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

    private void getCode(String phone) {
        startLoading();
        // Only the phone is sent; a non -1 code in the reply marks success.
        HttpConnectUtil.sendPost("https://203.0.113.1:8080/fwdj/user/applyVerifyCode.app", new String[]{"phone"}, new String[]{phone},
                new HttpConnectUtil.HttpCallbackListener() {
                    @Override
                    public void onSuccess(String json) {
                        Message msg = handler.obtainMessage();
                        msg.what = CODE_CODE_OK;
                        msg.obj = json;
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

    private void setPaypsw(String id, String psw) {
        startLoading();
        // Sends the id from the registration reply with the confirmed payment password; the reply
        // arrives as CODE_PAY_OK.
        HttpConnectUtil.sendPost("https://203.0.113.1:8080/fwdj/user/updatePayPwdApp.app", new String[]{"id", "payPwd"}, new String[]{id, psw},
                new HttpConnectUtil.HttpCallbackListener() {
                    @Override
                    public void onSuccess(String json) {
                        Message msg = handler.obtainMessage();
                        msg.what = CODE_PAY_OK;
                        msg.obj = json;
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
}
