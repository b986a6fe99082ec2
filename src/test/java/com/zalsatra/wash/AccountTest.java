package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.zalsatra.wash.gridpasswordview.GridPasswordView;
import com.zalsatra.wash.personal.PersonalMainAboutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

	/** Me tab, logged out: any tap opens the login screen. */
	private LoginActivity openLogin(MainActivity main) {
		click(view(main), R.id.btn_main_personal);
		View me = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
		click(me, R.id.btn_personal_myaddress);
		return next(main, LoginActivity.class);
	}

	private String me(MainActivity main) {
		reshow(main);
		click(view(main), R.id.btn_main_personal);
		return text(main.getSupportFragmentManager().findFragmentByTag("tab3").getView(), R.id.tv_user_name);
	}

	@Test
	public void logInWithPhoneAndPassword_checksInputAndServerAnswer_andRemembers() {
		MainActivity main = start(MainActivity.class, null);
		LoginActivity login = openLogin(main);
		View v = view(login);
		clickForToast(v, R.id.btn_login, "账号和密码不能为空");
		type(v, R.id.et_login_username, "12345");
		type(v, R.id.et_login_password, "abc123");
		clickForToast(v, R.id.btn_login, "请输入合法的账号");
		type(v, R.id.et_login_username, "13800000000");
		type(v, R.id.et_login_password, "ab");
		clickForToast(v, R.id.btn_login, "请输入合法的密码");
		type(v, R.id.et_login_password, "abc999");
		clickForToast(v, R.id.btn_login, "密码错误");
		assertEquals("", prefs("appinfo").getString("u_id", ""));

		type(v, R.id.et_login_password, "abc123");
		click(v, R.id.cb_login_remembe);
		clickForToast(v, R.id.btn_login, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals("user-1", prefs("appinfo").getString("u_id", ""));
		assertEquals("500.0", prefs("appinfo").getString("u_bi", ""));
		assertEquals("100", prefs("appinfo").getString("u_jifen", ""));
		assertEquals("paypwd_is_set", prefs("appinfo").getString("u_payPaw", ""));
		assertEquals("13800000000", me(main));

		View again = view(start(LoginActivity.class, null));
		assertEquals("13800000000", text(again, R.id.et_login_username));
		assertEquals("abc123", text(again, R.id.et_login_password));
	}

	@Test
	public void logInWithQqAndWeChat_showsTheNickname() {
		MainActivity main = start(MainActivity.class, null);
		LoginActivity login = openLogin(main);
		clickForToast(view(login), R.id.btn_qq_login, "登录成功");
		assertTrue(login.isFinishing());
		assertTrue(me(main).startsWith("qq_"));
		String qqUser = prefs("appinfo").getString("u_id", "");

		prefs("appinfo").edit().clear().commit();
		login = start(LoginActivity.class, null);
		clickForToast(view(login), R.id.btn_wx_login, "登录成功");
		assertTrue(me(main).startsWith("weixin_"));
		assertTrue(!qqUser.equals(prefs("appinfo").getString("u_id", "")));
	}

	/** Asks the server for a code for the phone, then fills the code and both passwords. */
	private static void codeAndPasswords(View v, String phone, String password) {
		type(v, R.id.et_reg_username, phone);
		clickForToast(v, R.id.btn_send_code, "获取验证码成功,请耐心等待");
		type(v, R.id.et_reg_code, server.verifyCodes.get(phone));
		type(v, R.id.et_reg_password, password);
		type(v, R.id.et_reg_password_two, password);
	}

	@Test
	public void register_checksCodeAndPhone_thenSetsThePayPasswordAndLogsIn() {
		LoginActivity login = start(LoginActivity.class, null);
		click(view(login), R.id.tv_new_reg);
		RegActivity reg = next(login, RegActivity.class);
		View v = view(reg);
		clickForToast(v, R.id.btn_send_code, "请输入手机号");
		type(v, R.id.et_reg_username, "1380000");
		clickForToast(v, R.id.btn_send_code, "请输入合法的手机号");

		type(v, R.id.et_reg_username, "13800000000");
		clickForToast(v, R.id.btn_send_code, "获取验证码成功,请耐心等待");
		assertTrue(text(v, R.id.btn_send_code).startsWith("请等待"));
		type(v, R.id.et_reg_code, "0000".equals(server.verifyCodes.get("13800000000")) ? "1111" : "0000");
		type(v, R.id.et_reg_password, "pass123");
		type(v, R.id.et_reg_password_two, "pass123");
		clickForToast(v, R.id.btn_reg, "验证码与手机不匹配");
		type(v, R.id.et_reg_code, server.verifyCodes.get("13800000000"));
		clickForToast(v, R.id.btn_reg, "该账户已存在");

		codeAndPasswords(v, "13600000000", "pass123");
		click(v, R.id.btn_reg);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		GridPasswordView password = dialog.getWindow().findViewById(R.id.gpv_my_password);
		password.setPassword("111111");
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("222222");
		waitFor(() -> "两次密码输入不一致，请重新输入".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("333333");
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("333333");
		waitFor(() -> "创建密码成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(reg.isFinishing());
		assertEquals(10, shadowOf(reg).getResultCode());

		Intent result = shadowOf(reg).getResultIntent();
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, 10, result);
		assertEquals("13600000000", text(view(login), R.id.et_login_username));
		clickForToast(view(login), R.id.btn_login, "登录成功");
	}

	@Test
	public void resetPassword_checksUserAndCode_andOnlyTheNewPasswordLogsIn() {
		LoginActivity login = start(LoginActivity.class, null);
		click(view(login), R.id.tv_new_forget);
		ForgetActivity forget = next(login, ForgetActivity.class);
		View v = view(forget);
		codeAndPasswords(v, "13500000000", "new123");
		clickForToast(v, R.id.btn_reg, "该用户不存在");

		type(v, R.id.et_reg_username, "13900000000");
		clickForToast(v, R.id.btn_reg, "验证码与手机不匹配");

		forget = start(ForgetActivity.class, null);
		v = view(forget);
		codeAndPasswords(v, "13900000000", "new123");
		clickForToast(v, R.id.btn_reg, "修改密码成功");
		assertEquals("new123", shadowOf(forget).getResultIntent().getStringExtra("upsw"));

		View l = view(login);
		type(l, R.id.et_login_username, "13900000000");
		type(l, R.id.et_login_password, "abc123");
		clickForToast(l, R.id.btn_login, "密码错误");
		type(l, R.id.et_login_password, "new123");
		clickForToast(l, R.id.btn_login, "登录成功");
		assertTrue(!prefs("appinfo").contains("password"));
	}

	@Test
	public void logOut_clearsTheAccount() {
		prefs("appinfo").edit().putString("u_id", "user-1").putString("username", "13800000000").commit();
		MainActivity main = start(MainActivity.class, null);
		assertEquals("13800000000", me(main));
		click(main.getSupportFragmentManager().findFragmentByTag("tab3").getView(), R.id.btn_personal_mainabout);
		PersonalMainAboutActivity about = next(main, PersonalMainAboutActivity.class);
		click(view(about), R.id.btn_about_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "账号退出成功！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs("appinfo").getString("u_id", ""));
		assertEquals("请登录", me(main));
	}

	@Test
	public void logIn_withoutNetworkOrServer_saysSo() {
		LoginActivity login = start(LoginActivity.class, null);
		View v = view(login);
		type(v, R.id.et_login_username, "13800000000");
		type(v, R.id.et_login_password, "abc123");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) login.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		clickForToast(v, R.id.btn_login, "网络异常");
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		server.stop();
		clickForToast(v, R.id.btn_login, "获取异常");
		assertEquals("", prefs("appinfo").getString("u_id", ""));
	}
}
