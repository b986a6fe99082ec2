/*
 * Covers ordering from the confirmation screen, through address and time choice, to payment by
 * balance, Alipay or WeChat. Each test starts logged in as "user-1" with balance 500.0, 100
 * points, a pay-password flag and area "loc-wh". confirm() builds the intent a product screen
 * would send: ListBean items, their total and a type code. Screens opened for a result are started
 * by the test from the recorded intent, and their code and data are handed back with
 * receiveResult.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.gridpasswordview.GridPasswordView;
import com.zalsatra.wash.homeserver.AppendAddressActivity;
import com.zalsatra.wash.homeserver.ConfirmOderActivity;
import com.zalsatra.wash.homeserver.EditAddressActivity;
import com.zalsatra.wash.homeserver.OrderPayActivity;
import com.zalsatra.wash.homeserver.SelectAddressActivity;
import com.zalsatra.wash.list.OrderTimeActivity;
import com.zalsatra.wash.personal.PersonalMybalanceActivity;
import com.zalsatra.wash.view.HorizontalListView;
import com.zalsatra.wash.wheelview.WheelView;
import com.zalsatra.wash.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderTest extends AppTest {

	@Before
	public void loggedIn() {
		prefs("appinfo").edit().putString("u_id", "user-1").putString("u_bi", "500.0").putString("u_jifen", "100")
				.putString("u_payPaw", "paypwd_is_set").commit();
		prefs("address").edit().putString("c_id", "loc-wh").commit();
	}

	/**
	 * Stock is "2", so the car test can raise a quantity to 2 but no further.
	 */
	private static ListBean item(String name, float unit, int num) {
		ListBean bean = new ListBean();
		bean.setId(name);
		bean.setName(name);
		bean.setUnit(unit);
		bean.setNum(num);
		bean.setInventory("2");
		return bean;
	}

	/**
	 * count is the sum of unit times quantity, for example 15 × 2 + 35 × 1 = 65, the total the
	 * laundry test starts from.
	 */
	private static Intent confirm(String type, ListBean... items) {
		ArrayList<ListBean> list = new ArrayList<ListBean>();
		float count = 0;
		for (ListBean b : items) {
			list.add(b);
			count += b.getUnit() * b.getNum();
		}
		return new Intent().putExtra("list", list).putExtra("count", count).putExtra("type", type);
	}

	private static View dialog() {
		return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
	}

	@Test
	public void confirmLaundryOrder_itemsUrgentFeeAddressAndTime() {
		ConfirmOderActivity confirm = start(ConfirmOderActivity.class, confirm("JJXY", item("衬衫", 15, 2), item("西装", 35, 1)));
		View v = view(confirm);
		// Starting from 65, urgent option 0 adds 10 (75). Option 1 replaces it with 20 (85).
		// Tapping the chosen option again clears it (65), and option 0 is then chosen again.
		ListView urgent = v.findViewById(R.id.lv_confirm_jiaji);
		waitFor(() -> urgent.getAdapter().getCount() == 2);
		shadowOf(urgent).performItemClick(0);
		assertEquals("¥75.00", text(v, R.id.tv_confirmorder_money));
		shadowOf(urgent).performItemClick(1);
		assertEquals("¥85.00", text(v, R.id.tv_confirmorder_money));
		shadowOf(urgent).performItemClick(1);
		assertEquals("¥65.00", text(v, R.id.tv_confirmorder_money));
		shadowOf(urgent).performItemClick(0);

		ListView items = v.findViewById(R.id.lv_order_list);
		assertEquals("¥15.0", text(row(items, 0), R.id.tv_order_unit));
		// Plus on the first item gives 3 × 15 + 35 + 10 = 90. Minus on the second takes it to 0,
		// which removes its row and leaves 45 + 10 = 55.
		click(row(items, 0), R.id.btn_order_plus);
		assertEquals("¥90.00", text(v, R.id.tv_confirmorder_money));
		click(row(items, 1), R.id.btn_order_reduce);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("¥55.00", text(v, R.id.tv_confirmorder_money));
		type(v, R.id.et_confirmorder_remark, "请按门铃");
		click(v, R.id.btn_order_commit);
		assertEquals("请完善相关信息", ShadowToast.getTextOfLatestToast());

		click(v, R.id.layout_no_selectaddress);
		// The picker opens in choosing mode. Tapping its only address returns, and the confirm
		// screen then shows that address's name and phone.
		Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra("ischeak", false));
		SelectAddressActivity select = start(SelectAddressActivity.class, pick);
		ListView addresses = view(select).findViewById(R.id.lv_select_list);
		waitFor(() -> addresses.getAdapter().getCount() == 1);
		shadowOf(addresses).performItemClick(0);
		shadowOf(confirm).receiveResult(pick, shadowOf(select).getResultCode(), null);
		assertEquals("张三", text(v, R.id.tv_confirmorder_name));
		assertEquals("13800000000", text(v, R.id.tv_confirmorder_tel));

		click(v, R.id.btn_order_time);
		Intent time = shadowOf(confirm).getNextStartedActivityForResult().intent;
		OrderTimeActivity times = start(OrderTimeActivity.class, time);
		HorizontalListView days = view(times).findViewById(R.id.lv_top_date);
		// A slot on day 1 is picked so that it cannot lie in the past. Switching to day 0 drops
		// the choice, so confirming fails until day 1 and slot 2 are picked again.
		days.performItemClick(days.getChildAt(1), 1, 0);
		GridView slots = view(times).findViewById(R.id.gv_list_order_time);
		shadowOf(slots).performItemClick(2);
		days.performItemClick(days.getChildAt(0), 0, 0);
		click(view(times), R.id.btn_sure_time);
		assertEquals("请选择完时间在确定", ShadowToast.getTextOfLatestToast());
		days.performItemClick(days.getChildAt(1), 1, 0);
		shadowOf(slots).performItemClick(2);
		click(view(times), R.id.btn_sure_time);
		Intent chosen = shadowOf(times).getResultIntent();
		shadowOf(confirm).receiveResult(time, 2, chosen);
		// Slot 2 is 10:00-11:00, two hours after the 08:00 first slot. The button shows date,
		// weekday and slot, while the order gets only date and slot.
		assertEquals(chosen.getStringExtra("date") + " (" + chosen.getStringExtra("week") + ") 10:00-11:00",
				text(v, R.id.btn_order_time));

		click(v, R.id.btn_order_commit);
		// The pay screen receives the 55 total, the id of urgent option 0, the chosen address id
		// and the remark.
		Intent pay = started(confirm, OrderPayActivity.class);
		assertEquals("55.0", pay.getStringExtra("realMoney"));
		assertEquals("jj-1", pay.getStringExtra("urgentID"));
		assertEquals("addr-1", pay.getStringExtra("oftenId"));
		assertEquals("请按门铃", pay.getStringExtra("remark"));
		assertEquals(chosen.getStringExtra("date") + " 10:00-11:00", pay.getStringExtra("serveTime"));

		// Three minuses take the first item from 3 to 0, and the urgent option is cleared, so
		// committing with nothing left is refused.
		click(row(items, 0), R.id.btn_order_reduce);
		click(row(items, 0), R.id.btn_order_reduce);
		click(row(items, 0), R.id.btn_order_reduce);
		shadowOf(urgent).performItemClick(0);
		click(v, R.id.btn_order_commit);
		assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmOtherTypes_typedQuantityAndStockLimit() {
		ConfirmOderActivity home = start(ConfirmOderActivity.class, confirm("JZFW", item("日常保洁", 5, 50)));
		View v = view(home);
		// Home-service orders hide the urgent section. Typing 60 in the quantity field
		// recalculates at once: 5 × 60 = 300.
		assertEquals(View.GONE, v.findViewById(R.id.layout_jjfw).getVisibility());
		ListView items = v.findViewById(R.id.lv_order_list);
		((TextView) row(items, 0).findViewById(R.id.tv_order_num)).setText("60");
		assertEquals("¥300.00", text(v, R.id.tv_confirmorder_money));

		ConfirmOderActivity car = start(ConfirmOderActivity.class, confirm("QCZL", item("大众朗逸", 200, 1)));
		View c = view(car);
		ListView cars = c.findViewById(R.id.lv_order_list);
		// For car rental the quantity cannot be typed. The first plus reaches the stock of 2 and
		// the second is refused, so the total stays 200 × 2 = 400.
		assertTrue(!row(cars, 0).findViewById(R.id.tv_order_num).isEnabled());
		click(row(cars, 0), R.id.btn_order_plus);
		click(row(cars, 0), R.id.btn_order_plus);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("¥400.00", text(c, R.id.tv_confirmorder_money));

		// For these types plus works as usual: 88 × 2 = 176.
		for (String t : new String[] { "MRMJ", "KS" }) {
			ConfirmOderActivity other = start(ConfirmOderActivity.class, confirm(t, item("套餐", 88, 1)));
			ListView list = view(other).findViewById(R.id.lv_order_list);
			click(row(list, 0), R.id.btn_order_plus);
			assertEquals("¥176.00", text(view(other), R.id.tv_confirmorder_money));
		}
	}

	/**
	 * Drags right to left across the middle of the row, from 20 px inside the right edge to 420 px
	 * in. The swipe leaves the row scrolled sideways with its edit and delete buttons showing.
	 */
	private void swipe(ListView list, int position) {
		View row = row(list, position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, list.getWidth() - 20 - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, list.getWidth() - 420, y, 0));
	}

	@Test
	public void addresses_addEditDeleteAndPick() {
		SelectAddressActivity select = start(SelectAddressActivity.class, new Intent().putExtra("ischeak", true));
		ListView list = view(select).findViewById(R.id.lv_select_list);
		waitFor(() -> list.getAdapter().getCount() >= 1);
		// The new address is expected at the end of the list, at index before.
		int before = list.getAdapter().getCount();

		click(view(select), R.id.btn_appendaddress);
		Intent add = shadowOf(select).getNextStartedActivityForResult().intent;
		AppendAddressActivity append = start(AppendAddressActivity.class, add);
		View a = view(append);
		// The city field fills in after the screen opens, so the test waits before typing.
		waitFor(() -> "成都市".equals(text(a, R.id.tv_append_address_city)));
		type(a, R.id.et_add_address, "科华北路5号");
		type(a, R.id.et_add_doorplate, "2栋3号");
		type(a, R.id.et_add_name, "李四");
		click(a, R.id.btn_selector_woman);
		type(a, R.id.et_add_tel, "12345");
		click(a, R.id.btn_address_commit);
		// The area is still unset, so commit refuses. The area wheel in the dialog is then
		// scrolled and released, which selects the area checked next.
		assertEquals("请完善相关信息", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_appendaddress_quyu);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		WheelView wheel = dialog().findViewById(R.id.wv_selector_address);
		wheel.scrollTo(0, wheel.getHeight() / 3);
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("锦江区", text(a, R.id.tv_appendaddress_quyu));
		click(a, R.id.btn_address_commit);
		// Five digits fail the phone check. An eleven-digit number passes, and clickForToast waits
		// for the success toast.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_add_tel, "13611112222");
		clickForToast(a, R.id.btn_address_commit, "添加成功");
		// Handing back the add screen's result code makes the list load again with one more entry.
		shadowOf(select).receiveResult(add, shadowOf(append).getResultCode(), null);
		waitFor(() -> list.getAdapter().getCount() == before + 1);

		int added = before;
		swipe(list, added);
		assertTrue(row(list, added).getScrollX() > 0);
		click(row(list, added), R.id.tvEdit);
		Intent edit = shadowOf(select).getNextStartedActivityForResult().intent;
		EditAddressActivity editing = start(EditAddressActivity.class, edit);
		View e = view(editing);
		assertEquals("李四", text(e, R.id.et_add_name));
		assertEquals("锦江区", text(e, R.id.tv_appendaddress_quyu));
		type(e, R.id.et_add_name, "李四娘");
		click(e, R.id.btn_address_commit);
		// Waiting for the edit screen to finish ensures the save is done before its result is
		// handed back and the list reloads.
		waitFor(() -> editing.isFinishing());
		shadowOf(select).receiveResult(edit, 1, null);
		waitFor(() -> list.getAdapter().getCount() == before + 1 && "李四娘".equals(text(row(list, added), R.id.tv_confirmorder_name)));

		// The added address, found by its index in the server's data, is stored as the chosen one.
		// Deleting it must then clear the "id" key and leave the area id as it was.
		String addedId = server.data.getAsJsonArray("addresses").get(added).getAsJsonObject().get("id").getAsString();
		prefs("address").edit().putString("id", addedId).commit();
		swipe(list, added);
		click(row(list, added), R.id.delete);
		// In this confirm dialog the negative button carries out the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == before);
		assertEquals("", prefs("address").getString("id", ""));
		assertEquals("loc-wh", prefs("address").getString("c_id", ""));

		// In choosing mode a tap returns code 1 and stores the tapped address's id.
		shadowOf(list).performItemClick(0);
		assertEquals(1, shadowOf(select).getResultCode());
		assertEquals("addr-1", prefs("address").getString("id", ""));

		// When opened from the personal tab without the choosing flag, the list ignores taps and
		// stays open.
		MainActivity main = start(MainActivity.class, null);
		click(view(main), R.id.btn_main_personal);
		click(main.getSupportFragmentManager().findFragmentByTag("tab3").getView(), R.id.btn_personal_myaddress);
		SelectAddressActivity mine = next(main, SelectAddressActivity.class);
		ListView myList = view(mine).findViewById(R.id.lv_select_list);
		waitFor(() -> myList.getAdapter().getCount() == before);
		shadowOf(myList).performItemClick(0);
		assertTrue(!mine.isFinishing());
	}

	@Test
	public void serviceTime_sevenDaysOfThirteenSlots_pastSlotsRefused() {
		OrderTimeActivity times = start(OrderTimeActivity.class, null);
		View v = view(times);
		HorizontalListView days = v.findViewById(R.id.lv_top_date);
		// Seven days of thirteen hourly slots, from 08:00-09:00 to 20:00-21:00.
		assertEquals(7, days.getAdapter().getCount());
		GridView slots = v.findViewById(R.id.gv_list_order_time);
		assertEquals(13, slots.getAdapter().getCount());
		assertEquals("08:00-09:00", text(row(slots, 0), R.id.tv_list_order_time));
		click(v, R.id.btn_sure_time);
		assertEquals("请选择完时间在确定", ShadowToast.getTextOfLatestToast());

		// Today's first slot ends at 09:00. At 07:xx, 7 + 1 = 8 < 9 keeps it open; at 08:xx, 9 >=
		// 9 refuses it. A refused slot keeps gray_txt and shows a toast, while an open one turns
		// gray_content with no toast, which shows up as null after the reset.
		boolean firstPassed = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 >= 9;
		ShadowToast.reset();
		shadowOf(slots).performItemClick(0);
		TextView first = row(slots, 0).findViewById(R.id.tv_list_order_time);
		assertEquals(firstPassed ? times.getResources().getColor(R.color.gray_txt) : times.getResources().getColor(R.color.gray_content),
				first.getCurrentTextColor());
		assertEquals(firstPassed ? "时间不可用" : null, ShadowToast.getTextOfLatestToast());

		// Slot 12 on the last day is never past. Once checked, its background must be brighter
		// than its text by more than 0.5 in luminance, and confirming returns code 2 with that
		// slot.
		days.performItemClick(days.getChildAt(6), 6, 0);
		shadowOf(slots).performItemClick(12);
		android.widget.CheckedTextView last = row(slots, 12).findViewById(R.id.tv_list_order_time);
		android.graphics.drawable.GradientDrawable chosen = (android.graphics.drawable.GradientDrawable) last.getBackground().getCurrent();
		assertTrue(last.isChecked() && Color.luminance(chosen.getColor().getDefaultColor()) - Color.luminance(last.getCurrentTextColor()) > 0.5);
		click(v, R.id.btn_sure_time);
		assertEquals(2, shadowOf(times).getResultCode());
		assertEquals("20:00-21:00", shadowOf(times).getResultIntent().getStringExtra("time"));
	}

	/**
	 * Builds what the confirm screen sends to payment: the amount as both order and real money,
	 * type "JJXY", and the single item as JSON under "persons".
	 */
	private Intent payIntent(double money) {
		ArrayList<ListBean> list = new ArrayList<ListBean>();
		list.add(item("衬衫", (float) money, 1));
		return new Intent().putExtra("oftenId", "addr-1").putExtra("serveTime", "2026-12-30 10:00-11:00")
				.putExtra("remark", "").putExtra("indentMoney", money + "").putExtra("realMoney", money + "")
				.putExtra("serveName", "JJXY").putExtra("persons", new Gson().toJson(list));
	}

	/**
	 * Opens the payment dialog, taps a method in it, and returns the dialog's view for later
	 * lookups.
	 */
	private View payWith(OrderPayActivity pay, int button) {
		click(view(pay), R.id.btn_pay);
		View d = dialog();
		click(d, button);
		return d;
	}

	@Test
	public void payWithBalance_checksBalanceAndPayPassword_thenOrders() throws Exception {
		// 900 is more than the 500.0 balance, so paying by balance shows a toast and opens the
		// balance screen.
		OrderPayActivity dear = start(OrderPayActivity.class, payIntent(900));
		payWith(dear, R.id.btn_pay_fubi);
		assertEquals("福币不足请充值", ShadowToast.getTextOfLatestToast());
		started(dear, PersonalMybalanceActivity.class);

		OrderPayActivity pay = start(OrderPayActivity.class, payIntent(40));
		payWith(pay, R.id.btn_pay_fubi);
		assertEquals("请输入支付密码", text(dialog(), R.id.tv_pay_title));
		GridPasswordView password = dialog().findViewById(R.id.gpv_my_password);
		// A wrong password gets an error toast, so the dialog is opened again for a second try
		// with the right password.
		password.setPassword("654321");
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		payWith(pay, R.id.btn_pay_fubi);
		((GridPasswordView) dialog().findViewById(R.id.gpv_my_password)).setPassword("123456");
		waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
		started(pay, MainActivity.class);
		// MainActivity must be declared singleTask, so starting it after a paid order reuses an
		// existing instance instead of stacking a new one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pay.getPackageManager()
				.getActivityInfo(new ComponentName(pay, MainActivity.class), 0).launchMode);
		// The prefs are updated to balance 500 − 40 = 460 and points 100 + 40 = 140.
		assertEquals(460.0, Double.parseDouble(prefs("appinfo").getString("u_bi", "")), 0.001);
		assertEquals("140", prefs("appinfo").getString("u_jifen", ""));

		MainActivity main = start(MainActivity.class, null);
		click(view(main), R.id.btn_main_list);
		ListView pending = main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.lv_order_list);
		// The new order must come first in the order tab, with the service time taken from the
		// intent.
		waitFor(() -> pending.getAdapter() != null && pending.getAdapter().getCount() > 2);
		assertEquals("2026-12-30 10:00-11:00", text(row(pending, 0), R.id.tv_order_time));
	}

	@Test
	public void payWithBalance_withoutPayPassword_setsItFirst() {
		prefs("appinfo").edit().putString("u_id", "user-2").putString("u_bi", "10.0").putString("u_payPaw", "").commit();
		OrderPayActivity pay = start(OrderPayActivity.class, payIntent(5));
		payWith(pay, R.id.btn_pay_fubi);
		assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
		GridPasswordView password = dialog().findViewById(R.id.gpv_my_password);
		password.setPassword("246810");
		// A new password is entered twice. After the first entry the field is cleared for the
		// repeat, and only then is it saved for the second user in the server's data and flagged
		// in the prefs.
		waitFor(() -> password.getPassWord().isEmpty());
		password.setPassword("246810");
		waitFor(() -> "246810".equals(server.data.getAsJsonArray("users").get(1).getAsJsonObject().get("payPwd").getAsString()));
		waitFor(() -> "paypwd_is_set".equals(prefs("appinfo").getString("u_payPaw", "")));
	}

	@Test
	public void payWithAlipayAndWeChat_standInsAnswerUnpaid() {
		// With no payment shadows, Alipay reports failure and starts nothing. WeChat shows its
		// start toast, and its entry screen finishes at once with a failure toast.
		OrderPayActivity pay = start(OrderPayActivity.class, payIntent(40));
		payWith(pay, R.id.btn_pay_alipay);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());

		payWith(pay, R.id.btn_pay_wx);
		waitFor(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
		WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
		assertTrue(wx.isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	/**
	 * These shadows replace the Alipay and WeChat SDK classes, whose packages must be instrumented
	 * for the shadows to apply. With them in place, both routes end by starting MainActivity.
	 */
	@Test
	@Config(shadows = { PaidShadows.PaidAlipay.class, PaidShadows.PaidWeChat.class },
			instrumentedPackages = { "com.alipay.sdk", "com.tencent.mm.sdk.openapi" })
	public void payWithAlipayAndWeChat_whenPaid_openTheMainScreen() {
		OrderPayActivity pay = start(OrderPayActivity.class, payIntent(40));
		payWith(pay, R.id.btn_pay_alipay);
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		started(pay, MainActivity.class);

		payWith(pay, R.id.btn_pay_wx);
		waitFor(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast()));
		// The test starts the WeChat entry screen itself, and the pay screen is then expected to
		// open the main screen.
		start(WXPayEntryActivity.class, new Intent());
		started(pay, MainActivity.class);
	}
}
