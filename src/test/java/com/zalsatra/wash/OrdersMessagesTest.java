/*
 * Drives the order, order-details, cancel, confirm, complaint, review, message, push-notification
 * and QR-scan screens through Robolectric against the server whose data each test reads or edits
 * through server.data. The @Before hook stores u_id "user-1" in the "appinfo" preferences, so
 * every test starts logged in. Tests that need an account with no data rewrite the id to "user-2"
 * and start a fresh MainActivity. The helpers orders, rows and details locate an order page's
 * ListView, count its data rows, and open a row by a real tap. Most checks go through waitFor
 * because lists and detail fields fill in after the screen starts.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mining.codescan.MipcaActivityCapture;
import com.zalsatra.wash.jpush.MyReceiver;
import com.zalsatra.wash.list.CommentActivity;
import com.zalsatra.wash.list.ComplaintActivity;
import com.zalsatra.wash.list.OrderListDetailsActivity;
import com.zalsatra.wash.msg.MsgListDetailsActivity;
import com.zalsatra.wash.msg.OtherMsgActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class OrdersMessagesTest extends AppTest {

	/**
	 * Runs before each test. It uses commit rather than apply, so the write is done before any
	 * activity the test starts reads the id.
	 */
	@Before
	public void loggedIn() {
		prefs("appinfo").edit().putString("u_id", "user-1").commit();
	}

	/**
	 * Switches MainActivity to the order tab, then clicks the header that selects the page: the
	 * pending header for page 0 and the finished header for any other value. It then asks the
	 * ViewPager's FragmentPagerAdapter for that page's fragment and returns the lv_order_list
	 * inside its view.
	 */
	private ListView orders(MainActivity main, int page) {
		click(view(main), R.id.btn_main_list);
		View tab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
		click(tab, page == 0 ? R.id.tv_order_wait : R.id.tv_order_finish);
		android.support.v4.view.ViewPager pager = tab.findViewById(R.id.vp_order_list);
		View list = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return list.findViewById(R.id.lv_order_list);
	}

	/**
	 * Gives -1 while no adapter is set, so a waitFor condition such as rows(list) == 2 stays false
	 * until data arrives. Header and footer views are subtracted so only data rows count: for
	 * example, an adapter count of 4 with one header and one footer gives 2.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Opens a row through real touch events rather than performItemClick, so the list's own touch
	 * handling decides which item was hit. The tap lands at x 100 and 5 pixels below the row's
	 * top, which keeps it inside that row.
	 */
	private MsgListDetailsActivity details(Activity from, ListView list, int position) {
		float y = row(list, position).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Both events share the down time t, and the up comes 50 ms later, well under the
		// long-press timeout, so the list treats it as a plain tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
		// Running the main looper forward one second delivers the click callbacks the list posts
		// after the tap, before next looks for the started details activity.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return next(from, MsgListDetailsActivity.class);
	}

	@Test
	public void pendingOrders_newestFirst_pullDownReloads_tapShowsDetails() {
		MainActivity main = start(MainActivity.class, null);
		ListView pending = orders(main, 0);
		waitFor(() -> rows(pending) == 2);
		assertEquals("家政服务", text(row(pending, 0), R.id.tv_list_type));
		assertEquals("洁净洗衣", text(row(pending, 1), R.id.tv_list_type));

		// Editing server data after the first load is what makes the reload observable.
		server.data.getAsJsonArray("orders").get(1).getAsJsonObject().addProperty("state", "3");
		pull(pending, row(pending, 0).getTop() + 5);
		waitFor(() -> rows(pending) == 1);
		// The pull starts on a row, so this checks the gesture was not also taken as a tap that
		// opened the order.
		assertNull(shadowOf(main).getNextStartedActivity());

		MsgListDetailsActivity details = details(main, pending, 0);
		View v = view(details);
		waitFor(() -> text(v, R.id.tv_order_details_number).contains("FW20261201001"));
		assertTrue(text(v, R.id.tv_order_details_server).contains("洁净洗衣"));
		assertTrue(text(v, R.id.tv_order_details_fast).contains("加急一天"));
		assertTrue(text(v, R.id.tv_order_details_name).contains("张三"));
		assertTrue(text(v, R.id.tv_order_details_address).contains("武侯大道1号"));

		prefs("appinfo").edit().putString("u_id", "user-2").commit();
		MainActivity other = start(MainActivity.class, null);
		// The empty view is a sibling of the list, so it is looked up from the list's parent.
		View empty = ((View) orders(other, 0).getParent()).findViewById(R.id.layout_emptyview);
		waitFor(() -> "您还没有下订单哦".equals(text(empty, R.id.textViewMessage)));
		assertTrue(empty.findViewById(R.id.textViewMessage).isShown());
	}

	@Test
	public void cancel_serverDecides() {
		MainActivity main = start(MainActivity.class, null);
		ListView pending = orders(main, 0);
		waitFor(() -> rows(pending) == 2);
		MsgListDetailsActivity taken = details(main, pending, 0);
		waitFor(() -> !text(view(taken), R.id.tv_order_details_number).isEmpty());
		click(view(taken), R.id.tv_cancel_list);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView reasons = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv_cancel_reason);
		waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
		shadowOf(reasons).performItemClick(0);
		waitFor(() -> "订单已被员工接收,不能取消订单".equals(ShadowToast.getTextOfLatestToast()));

		// performItemClick takes an adapter position, and that position counts any header views,
		// so 2 here is not the same index that row() uses.
		shadowOf(pending).performItemClick(2);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		MsgListDetailsActivity mine = start(MsgListDetailsActivity.class, open);
		waitFor(() -> !text(view(mine), R.id.tv_order_details_number).isEmpty());
		// Keeps the dialog left over from the first cancel, so the wait below passes only when the
		// new reason dialog has opened.
		android.app.Dialog first = ShadowAlertDialog.getLatestAlertDialog();
		click(view(mine), R.id.tv_cancel_list);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		ListView reasons2 = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.lv_cancel_reason);
		waitFor(() -> reasons2.getAdapter() != null && reasons2.getAdapter().getCount() == 2);
		shadowOf(reasons2).performItemClick(1);
		waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		// The details activity reports 1 as its result. Handing that code back to main through
		// receiveResult is what makes the pending page refetch and drop to one row.
		assertEquals(1, shadowOf(mine).getResultCode());
		shadowOf(main).receiveResult(open, 1, null);
		waitFor(() -> rows(pending) == 1);
	}

	@Test
	public void confirm_takenOrderMovesToFinished() {
		MainActivity main = start(MainActivity.class, null);
		ListView pending = orders(main, 0);
		waitFor(() -> rows(pending) == 2);
		MsgListDetailsActivity taken = details(main, pending, 0);
		waitFor(() -> !text(view(taken), R.id.tv_order_details_number).isEmpty());
		assertEquals(View.VISIBLE, view(taken).findViewById(R.id.tv_list_confirm).getVisibility());
		clickForToast(view(taken), R.id.tv_list_confirm, "订单确认成功");
		ListView finished = orders(start(MainActivity.class, null), 1);
		waitFor(() -> rows(finished) == 2);
	}

	@Test
	public void complain_needsAReasonOrText() {
		Intent intent = new Intent().putExtra("id", "order-1").putExtra("uid", "user-1").putExtra("source", "JJXY");
		ComplaintActivity complaint = start(ComplaintActivity.class, intent);
		View v = view(complaint);
		ListView reasons = v.findViewById(R.id.lv_complaint_list);
		waitFor(() -> reasons.getAdapter().getCount() == 2);
		click(v, R.id.btn_complaint_list);
		assertEquals("请完善申诉内容再提交", ShadowToast.getTextOfLatestToast());
		shadowOf(reasons).performItemClick(1);
		clickForToast(v, R.id.btn_complaint_list, "投诉订单成功");

		MsgListDetailsActivity details = start(MsgListDetailsActivity.class, new Intent().putExtra("id", "order-1").putExtra("where", "订单"));
		waitFor(() -> !text(view(details), R.id.tv_order_details_number).isEmpty());
		click(view(details), R.id.tv_list_complaint);
		assertEquals("order-1", started(details, ComplaintActivity.class).getStringExtra("id"));
	}

	@Test
	public void finishedOrders_showTheirReview_andReviewOne() {
		MainActivity main = start(MainActivity.class, null);
		ListView finished = orders(main, 1);
		waitFor(() -> rows(finished) == 1);
		click(row(finished, 0), R.id.tv_order_button);
		CommentActivity comment = next(main, CommentActivity.class);
		View c = view(comment);
		click(c, R.id.btn_commit_comment);
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		type(c, R.id.et_comment, "师傅 很专业");
		// The counter counts down from 60: "师傅 很专业" is 6 characters, including the space, so 60 -
		// 6 leaves 54.
		assertEquals("剩余54个字", text(c, R.id.tv_num_txt));
		clickForToast(c, R.id.btn_commit_comment, "评价成功");

		MsgListDetailsActivity details = details(main, finished, 0);
		View d = view(details);
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_comment).getVisibility());
		// The saved review text is expected without the typed space.
		waitFor(() -> text(d, R.id.tv_order_comment_content).contains("师傅很专业"));

		MainActivity home = start(MainActivity.class, null);
		ListView reviews = home.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.lv_main_comment);
		// The home list has two reviews before this one, so the new review makes 3 and is shown
		// first.
		waitFor(() -> reviews.getAdapter().getCount() == 3);
		assertEquals("师傅很专业", text(row(reviews, 0), R.id.tv_comment_content));
	}

	@Test
	public void messages_orderMessagesOpenTheOrder_noticesTheirPage() {
		server.data.getAsJsonArray("orders").get(1).getAsJsonObject().addProperty("state", "1");
		MsgListDetailsActivity confirm = start(MsgListDetailsActivity.class, new Intent().putExtra("id", "order-2").putExtra("where", "订单"));
		waitFor(() -> text(view(confirm), R.id.tv_order_details_number).contains("FW"));
		clickForToast(view(confirm), R.id.tv_list_confirm, "订单确认成功");

		MainActivity main = start(MainActivity.class, null);
		click(view(main), R.id.btn_main_msg);
		ListView messages = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.lv_main_msg);
		waitFor(() -> rows(messages) == 2);
		assertEquals("订单消息", text(row(messages, 0), R.id.tv_msg_title));
		// Adapter positions 1 and 2 are used here, so position 1 is the order message and 2 is the
		// notice.
		shadowOf(messages).performItemClick(1);
		MsgListDetailsActivity order = next(main, MsgListDetailsActivity.class);
		waitFor(() -> text(view(order), R.id.tv_order_details_number).contains("FW20261201002"));

		shadowOf(messages).performItemClick(2);
		OtherMsgActivity notice = next(main, OtherMsgActivity.class);
		WebView web = view(notice).findViewById(R.id.web_view);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新用户首单八折"));

		prefs("appinfo").edit().putString("u_id", "user-2").commit();
		MainActivity other = start(MainActivity.class, null);
		click(view(other), R.id.btn_main_msg);
		View empty = other.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.layout_emptyview);
		waitFor(() -> "暂时没有消息数据".equals(text(empty, R.id.textViewMessage)));
		assertTrue(empty.findViewById(R.id.textViewMessage).isShown());
	}

	@Test
	public void pushNotificationOpensTheMessagesTab() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(MyReceiver.isNotfication);
		MainActivity main = start(MainActivity.class, opened);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
	}

	@Test
	public void scanAnOrderCode_showsTheOrder_andConfirmsIt() {
		MainActivity main = start(MainActivity.class, null);
		click(main.getSupportFragmentManager().findFragmentByTag("tab0").getView(), R.id.btn_title_right);
		MipcaActivityCapture scanner = next(main, MipcaActivityCapture.class);
		android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) view(scanner).findViewById(android.R.id.content)).getChildAt(0);
		((android.widget.EditText) form.getChildAt(0)).setText("indent/findIndentByQrApp.app?id=order-2");
		form.getChildAt(1).performClick();
		OrderListDetailsActivity details = next(scanner, OrderListDetailsActivity.class);
		View v = view(details);
		waitFor(() -> text(v, R.id.tv_listdetails_number).contains("FW20261201002"));
		assertEquals("姓名：王师傅", text(v, R.id.tv_listdetails_staff_name));
		// The expected service text ends with a trailing space, so it must match exactly.
		assertEquals("服务类别：日常保洁x50 ", text(v, R.id.tv_listdetails_list));
		assertEquals("加急服务：暂无加急", text(v, R.id.tv_listdetails_isjiaji));
		clickForToast(v, R.id.btn_order_confirm, "订单确认成功");
	}
}
