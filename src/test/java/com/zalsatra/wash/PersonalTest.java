/*
 * Drives the personal tab and the screens behind it: profile, avatar upload, wallet, top-up,
 * points mall, suggestions, about pages, app update, guide, pay password and customer-service
 * call. logIn seeds the preferences those screens read, and most tests call it before starting a
 * screen; the profile test starts logged out and calls it partway through. me switches
 * MainActivity to the personal tab and returns that fragment's view. dialog returns the newest
 * AlertDialog's decor view so its controls can be found. Server-side effects are checked by
 * reading server.data.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalsatra.wash.gridpasswordview.GridPasswordView;
import com.zalsatra.wash.homeserver.SelectAddressActivity;
import com.zalsatra.wash.personal.AboutActivity;
import com.zalsatra.wash.personal.ExchangerecordActivity;
import com.zalsatra.wash.personal.IntegralmallActivity;
import com.zalsatra.wash.personal.PersonalInfoActivity;
import com.zalsatra.wash.personal.PersonalMainAboutActivity;
import com.zalsatra.wash.personal.PersonalMybalanceActivity;
import com.zalsatra.wash.personal.PersonalMymoneyActivity;
import com.zalsatra.wash.personal.RechargActivity;
import com.zalsatra.wash.personal.SuggestActivity;
import com.zalsatra.wash.welcome.WelcomeActivity;
import com.zalsatra.wash.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PersonalTest extends AppTest {

	/**
	 * Seeds a logged-in user. The balance "500.0" and points "100" are the numbers later shown as
	 * "500.0元" and "积分 100". It also sets a city id under "address"; no address "id" is set here,
	 * which the points-mall test relies on.
	 */
	private void logIn() {
		prefs("appinfo").edit().putString("u_id", "user-1").putString("username", "13800000000").putString("u_bi", "500.0")
				.putString("u_jifen", "100").putString("u_img", "").commit();
		prefs("address").edit().putString("c_id", "loc-wh").commit();
	}

	/**
	 * Clicks the personal tab button on every call, then looks the fragment up by tag. Tests call
	 * it again after reshow instead of reusing an earlier view.
	 */
	private View me(MainActivity main) {
		click(view(main), R.id.btn_main_personal);
		return main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
	}

	/**
	 * Uses getLatestAlertDialog, which is null if no dialog has been shown, so a dialog must
	 * already be open.
	 */
	private static View dialog() {
		return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
	}

	@Test
	public void profile_loggedOutEveryButtonLogsIn_loggedInShowsTheUser() {
		MainActivity main = start(MainActivity.class, null);
		View me = me(main);
		assertEquals("请登录", text(me, R.id.tv_user_name));
		assertEquals("我的钱包", text(me, R.id.tv_personal_fubi));
		assertEquals("余额", text(me, R.id.tv_personal_jifen));
		for (int id : new int[] { R.id.iv_personal_avatar, R.id.btn_personal_balance, R.id.btn_personal_integral,
				R.id.btn_personal_myaddress, R.id.btn_personal_mall, R.id.btn_personal_suggest, R.id.btn_about_myapp,
				R.id.btn_about_callme, R.id.btn_personal_mainabout }) {
			click(me, id);
			started(main, LoginActivity.class);
		}
		logIn();
		reshow(main);
		assertEquals("13800000000", text(me(main), R.id.tv_user_name));
		click(me(main), R.id.btn_personal_balance);
		started(main, PersonalMymoneyActivity.class);
		click(me(main), R.id.btn_personal_integral);
		started(main, PersonalMybalanceActivity.class);
	}

	@Test
	public void avatar_pickCropAndUpload() throws Exception {
		logIn();
		MainActivity main = start(MainActivity.class, null);
		click(me(main), R.id.iv_personal_avatar);
		assertEquals("拍照", text(dialog(), R.id.btn_camera_update));
		assertEquals("取消", text(dialog(), R.id.btn_cancel));
		click(dialog(), R.id.btn_gallery_update);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] photo = png.toByteArray();
		// The crop result carries no data, so the app must read the image from this file on
		// external storage; it has to exist before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"))) {
			out.write(photo);
		}
		shadowOf(main).receiveResult(crop, android.app.Activity.RESULT_OK, null);
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String img = prefs("appinfo").getString("u_img", "");
		assertEquals(img, server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("img").getAsString());
		// The uploaded file is fetched from the local server over HTTPS under the /fwdj/ prefix,
		// using the stored relative path.
		byte[] served = new java.net.URL("https://127.0.0.1:" + server.port() + "/fwdj/" + img).openStream().readAllBytes();
		assertEquals(photo.length, served.length);

		ShadowToast.reset();
		click(me(main), R.id.iv_personal_avatar);
		click(dialog(), R.id.btn_gallery_update);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/1")));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		// Pausing, stopping and destroying main before the upload finishes checks that the
		// upload's completion does not depend on the activity still being alive.
		controllers.get(main).pause().stop().destroy();
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!img.equals(prefs("appinfo").getString("u_img", "")));
	}

	@Test
	public void wallet_balanceFlowsAndPoints() {
		logIn();
		PersonalMymoneyActivity wallet = start(PersonalMymoneyActivity.class, null);
		View v = view(wallet);
		waitFor(() -> "500.0元".equals(text(v, R.id.tv_fubi_number)));
		ListView flows = v.findViewById(R.id.lv_mymoney_detail);
		waitFor(() -> flows.getAdapter().getCount() == 1);
		TextView money = row(flows, 0).findViewById(R.id.tv_mymoney_details_num);
		assertEquals("+500.0", money.getText().toString());
		assertEquals(wallet.getResources().getColor(R.color.orange_txt), money.getCurrentTextColor());

		click(v, R.id.btn_layout_jifen);
		// Non-digits are stripped, so the check holds whatever label surrounds the number.
		waitFor(() -> "100".equals(text(v, R.id.tv_jifen_number).replaceAll("\\D", "")));
		waitFor(() -> "+350".equals(text(v, R.id.tv_myjifen_zhifu)));
		click(v, R.id.btn_integral_mall);
		started(wallet, IntegralmallActivity.class);
		click(v, R.id.tv_what_getinteger);
		assertEquals("如何获取积分", started(wallet, PersonalInfoActivity.class).getStringExtra("title"));

		PersonalMymoneyActivity again = (PersonalMymoneyActivity) controllers.get(wallet).recreate().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
		assertTrue(!again.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
	}

	@Test
	public void topUp_tiersAndTypedAmount_payingThroughTheStandInsLeavesTheBalance() {
		logIn();
		// Keeps the original tiers so they can be put back.
		JsonArray tiers = server.data.getAsJsonObject("codes").getAsJsonArray("充值");
		server.data.getAsJsonObject("codes").add("充值", new JsonArray());
		PersonalMybalanceActivity none = start(PersonalMybalanceActivity.class, null);
		waitFor(() -> "500.0元".equals(text(view(none), R.id.tv_balance_money)));
		click(view(none), R.id.btn_personal_recharg);
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
		server.data.getAsJsonObject("codes").add("充值", tiers);

		PersonalMybalanceActivity balance = start(PersonalMybalanceActivity.class, null);
		View v = view(balance);
		waitFor(() -> "充100返15".equals(text(v, R.id.btn_balance_money_2)));
		click(v, R.id.btn_balance_money_2);
		click(v, R.id.btn_personal_recharg);
		Intent recharge = started(balance, RechargActivity.class);
		assertEquals("100", recharge.getStringExtra("money"));
		assertEquals("15", recharge.getStringExtra("rebate"));
		click(v, R.id.btn_balance_money_6);
		type(v, R.id.et_recharg_money, "66");
		click(v, R.id.btn_personal_recharg);
		recharge = started(balance, RechargActivity.class);
		assertEquals("66", recharge.getStringExtra("money"));
		assertEquals("0", recharge.getStringExtra("rebate"));

		RechargActivity pay = start(RechargActivity.class, recharge);
		View p = view(pay);
		assertEquals("¥66", text(p, R.id.tv_recharg_money));
		click(p, R.id.btn_recharge_commit);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		click(p, R.id.cb_recharge_payzfb);
		clickForToast(p, R.id.btn_recharge_commit, "支付失败");
		click(p, R.id.cb_recharge_wx);
		click(p, R.id.btn_recharge_commit);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		WXPayEntryActivity wx = start(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
		assertTrue(wx.isFinishing());
		assertTrue(!pay.isFinishing());
		assertEquals(500.0, server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("money").getAsDouble(), 0.001);
	}

	@Test
	public void pointsMall_exchangeNeedsAnAddress_thenTheServerDecides() {
		logIn();
		IntegralmallActivity mall = start(IntegralmallActivity.class, null);
		View v = view(mall);
		waitFor(() -> "积分 100".equals(text(v, R.id.tv_mall_jifen)));
		assertEquals("兑换记录 0", text(v, R.id.tv_exchangerecord_count));
		ViewPager banner = v.findViewById(R.id.adv_pager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
		GridView goods = v.findViewById(R.id.gv_mall_list);
		waitFor(() -> goods.getAdapter().getCount() == 2);

		click(row(goods, 0), R.id.btn_mall_duihuan);
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		assertTrue(started(mall, SelectAddressActivity.class).getBooleanExtra("ischeak", false));

		prefs("address").edit().putString("id", "addr-1").commit();
		click(row(goods, 0), R.id.btn_mall_duihuan);
		// The exchange is confirmed with the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("积分 20", text(v, R.id.tv_mall_jifen));
		assertEquals("兑换记录 1", text(v, R.id.tv_exchangerecord_count));

		ShadowToast.reset();
		click(row(goods, 0), R.id.btn_mall_duihuan);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		prefs("address").edit().putString("id", "addr-gone").commit();
		click(row(goods, 1), R.id.btn_mall_duihuan);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));

		click(v, R.id.btn_personal_exchangerecord);
		ExchangerecordActivity records = next(mall, ExchangerecordActivity.class);
		ListView list = view(records).findViewById(R.id.lv_exchangerecord);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(text(row(list, 0), R.id.tv_msg_content).contains("保温杯"));
	}

	@Test
	public void suggestion_typeAndText_storedOnTheServer() {
		logIn();
		SuggestActivity suggest = start(SuggestActivity.class, null);
		View v = view(suggest);
		click(v, R.id.btn_suggest_type);
		ListView types = dialog().findViewById(R.id.lv_suggest_list);
		waitFor(() -> types.getAdapter().getCount() == 2);
		shadowOf(types).performItemClick(0);
		assertEquals("功能建议", text(v, R.id.btn_suggest_type));
		click(v, R.id.btn_commit_suggest);
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		type(v, R.id.et_commit_suggest, "希望增加夜间服务");
		clickForToast(v, R.id.btn_commit_suggest, "提交成功");
		JsonArray feedback = server.data.getAsJsonArray("feedback");
		JsonObject last = feedback.get(feedback.size() - 1).getAsJsonObject();
		assertEquals("YJ", last.get("type").getAsString());
		assertEquals("希望增加夜间服务", last.get("content").getAsString());
	}

	@Test
	public void aboutTheApp_namesFromTheServer() {
		AboutActivity about = start(AboutActivity.class, null);
		View v = view(about);
		waitFor(() -> "福务到家".equals(text(v, R.id.tv_weixin_name)));
		assertEquals("@福务到家", text(v, R.id.tv_weibo_name));
		assertEquals("www.app-site.example", text(v, R.id.tv_web_name));
	}

	@Test
	public void aboutUs_pagesUpdateGuideAndPayPassword() {
		logIn();
		PersonalMainAboutActivity about = start(PersonalMainAboutActivity.class, null);
		View v = view(about);
		click(v, R.id.btn_about_question);
		assertEquals("常见问题", started(about, PersonalInfoActivity.class).getStringExtra("title"));
		click(v, R.id.btn_about_agreement);
		assertEquals("用户协议", started(about, PersonalInfoActivity.class).getStringExtra("title"));

		click(v, R.id.btn_about_update);
		// The check starts from the first dialog's negative button; the update offer that follows
		// is accepted with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "检测到新版本，是否立即更新？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		server.data.getAsJsonObject("codes").getAsJsonArray("版本更新").get(0).getAsJsonObject().addProperty("value", "1");
		click(v, R.id.btn_about_update);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		click(v, R.id.btn_about_guide);
		WelcomeActivity guide = next(about, WelcomeActivity.class);
		ViewPager pages = view(guide).findViewById(R.id.viewpage);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(View.GONE, view(guide).findViewById(R.id.start_Button).getVisibility());
		pages.setCurrentItem(2);
		click(view(guide), R.id.start_Button);
		started(guide, MainActivity.class);

		click(v, R.id.btn_about_updatapaypsw);
		GridPasswordView password = dialog().findViewById(R.id.gpv_my_password);
		// Each six-digit entry clears the field. The first entry is kept, and a different second
		// entry gives the mismatch toast and starts over. Two equal entries save the password,
		// which the server must then store as "777777".
		password.setPassword("111111");
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("222222");
		waitFor(() -> "两次密码输入不一致，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("777777");
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("777777");
		waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("777777", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("payPwd").getAsString());
	}

	@Test
	public void customerService_dialsTheServersNumber() {
		logIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		MainActivity main = start(MainActivity.class, null);
		click(me(main), R.id.btn_about_callme);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("4000000000"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
