/*
 * Robolectric tests of the laundry, car lease and manicure shop screens, run against the in-memory
 * backend that the base class exposes as server. Each test starts one activity and waits for its
 * lists to reach an exact row count. It then taps plus and minus buttons on rows or in the cart
 * dialog, and checks the badge, the total and the extras of the activity started to order. Some
 * steps edit server.data directly, so the screen sees the change only in answers it fetches
 * afterwards.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.car.CarleaseActivity;
import com.zalsatra.wash.clear.ClearActivity;
import com.zalsatra.wash.homeserver.ConfirmOderActivity;
import com.zalsatra.wash.meijia.MeijiaActivity;
import com.zalsatra.wash.personal.PersonalInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class ShopsTest extends AppTest {

	/**
	 * Before each test, stores loc-wh under c_id in the address preferences, so every test starts
	 * with the same value there.
	 */
	@Before
	public void servedArea() {
		prefs("address").edit().putString("c_id", "loc-wh").commit();
	}

	/**
	 * Returns the root view of the fragment at index in the laundry pager. If that fragment has no
	 * view yet, getView gives null and the caller's findViewById throws NullPointerException.
	 */
	private View page(ClearActivity clear, int index) {
		ViewPager pager = view(clear).findViewById(R.id.vp_clear_list);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/**
	 * Counts item rows as adapter entries minus header and footer views: one header and 7 items
	 * give 8 - 1 = 7. The check is for equality, so a list that grows past count keeps the wait
	 * going.
	 */
	private static ListView list(View root, int id, int count) {
		ListView list = root.findViewById(id);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	@Test
	public void laundryTabsListTheirItems_typesFilter_advertsShow() {
		ClearActivity clear = start(ClearActivity.class, null);
		View all = page(clear, 0);
		list(all, R.id.lv_shop_list, 7);
		ListView types = list(all, R.id.lv_shop_list_type, 6);
		waitFor(() -> "新用户首单八折".equals(text(all, R.id.tv_clear_advert_2)));
		assertEquals("满一百元免费上门取件", text(all, R.id.tv_clear_advert_1));
		// Edits the sixth seeded clean item in place; only answers built after this line carry the
		// new money text.
		server.data.getAsJsonArray("cleans").get(5).getAsJsonObject().addProperty("money", "面议");
		// Clicks the third type row, after which the item list holds the single item checked
		// below.
		shadowOf(types).performItemClick(2);
		ListView items = list(all, R.id.lv_shop_list, 1);
		assertEquals("运动鞋清洗", text(row(items, 0), R.id.tv_shop_name));

		click(view(clear), R.id.tv_clear_shoes);
		assertEquals(1, ((ViewPager) view(clear).findViewById(R.id.vp_clear_list)).getCurrentItem());
		list(page(clear, 1), R.id.lv_shop_list, 2);
		list(page(clear, 1), R.id.lv_shop_list_type, 2);
		waitFor(() -> "获取异常".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		click(view(clear), R.id.tv_clear_daixi);
		// Page 3 starts with one item; the copy added below keeps that item's type but takes the
		// id cl-9.
		ListView bedding = list(page(clear, 3), R.id.lv_shop_list, 1);
		com.google.gson.JsonObject quilt = server.data.getAsJsonArray("cleans").get(6).getAsJsonObject().deepCopy();
		quilt.addProperty("id", "cl-9");
		server.data.getAsJsonArray("cleans").add(quilt);
		// Pulls down from 5 pixels below the first row's top. The list then shows 2 rows, while
		// the type list stays at one entry because both items share a type.
		pull(bedding, row(bedding, 0).getTop() + 5);
		list(page(clear, 3), R.id.lv_shop_list, 2);
		assertEquals(1, ((ListView) page(clear, 3).findViewById(R.id.lv_shop_list_type)).getAdapter().getCount());

		click(view(clear), R.id.btn_noclear_hint);
		assertEquals("温馨提示", started(clear, PersonalInfoActivity.class).getStringExtra("title"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void laundryCart_plusMinusClearAndOrder() {
		ClearActivity clear = start(ClearActivity.class, null);
		View v = view(clear);
		ListView items = list(page(clear, 0), R.id.lv_shop_list, 7);
		// Two of the first item and one of the second give badge 3 and ¥65.00. Removing one second
		// item leaves 2 and ¥30.00, so the first item costs 15 and the second 35.
		click(row(items, 0), R.id.btn_list_plus);
		click(row(items, 0), R.id.btn_list_plus);
		click(row(items, 1), R.id.btn_list_plus);
		waitFor(() -> "3".equals(text(v, R.id.bv_clear_badgeview)));
		assertEquals("¥65.00", text(v, R.id.tv_clear_total_money));
		click(row(items, 1), R.id.btn_list_reduce);
		assertEquals("2", text(v, R.id.bv_clear_badgeview));
		assertEquals("¥30.00", text(v, R.id.tv_clear_total_money));

		// With no u_id in the app preferences, ordering gives a login toast and starts
		// LoginActivity. The u_id stored after it lets the later order reach ConfirmOderActivity.
		click(v, R.id.btn_goto_order);
		assertEquals("请先登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		started(clear, LoginActivity.class);
		prefs("appinfo").edit().putString("u_id", "user-1").commit();

		click(v, R.id.btn_shop_cart);
		AlertDialog cart = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View dialog = cart.getWindow().getDecorView();
		// The cart holds one row, the first item at 2. One more makes 3 and 3 × 15 = ¥45.00, which
		// arrives as count 45 with type JJXY.
		ListView cartList = list(dialog, R.id.lv_shopcart_list, 1);
		click(row(cartList, 0), R.id.btn_order_plus);
		assertEquals("3", text(dialog, R.id.bv_clear_badgeview_2));
		assertEquals("¥45.00", text(dialog, R.id.tv_total_money));
		click(dialog, R.id.btn_goto_confirmoder);
		Intent order = started(clear, ConfirmOderActivity.class);
		assertEquals("JJXY", order.getStringExtra("type"));
		assertEquals(45f, order.getFloatExtra("count", 0), 0.001);
		ArrayList<ListBean> list = (ArrayList<ListBean>) order.getSerializableExtra("list");
		assertEquals(3, list.get(0).getNum());

		click(v, R.id.btn_shop_cart);
		dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// Emptying the cart from the dialog resets the screen's badge to 0 and its total to ¥0.00,
		// and ordering then shows the empty-cart toast.
		click(dialog, R.id.tv_clear_cart);
		assertEquals("0", text(v, R.id.bv_clear_badgeview));
		assertEquals("¥0.00", text(v, R.id.tv_clear_total_money));
		click(v, R.id.btn_goto_order);
		assertEquals("请选择要清洗的物品", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carLease_listsCarsWithStock_andOrders() {
		// Stores u_id first, so the order button reaches ConfirmOderActivity without the login
		// step.
		prefs("appinfo").edit().putString("u_id", "user-1").commit();
		CarleaseActivity car = start(CarleaseActivity.class, null);
		View v = view(car);
		ListView cars = list(v, R.id.lv_car_list, 2);
		list(v, R.id.lv_car_list_type, 2);
		ViewPager banner = v.findViewById(R.id.adv_pager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
		assertEquals("排     量：2.0T", text(row(cars, 1), R.id.tv_car_pailiang));
		// The second car has a stock of 1, so its second plus is refused with 库存不足 and the total
		// stays at one car's ¥450.00.
		assertEquals("库     存：1", text(row(cars, 1), R.id.tv_car_kucun));
		click(v, R.id.btn_goto_order);
		assertEquals("请选择要租赁的汽车", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		click(row(cars, 1), R.id.btn_list_plus);
		waitFor(() -> "1".equals(text(v, R.id.bv_car_badgeview)));
		click(row(cars, 1), R.id.btn_list_plus);
		assertEquals("库存不足", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("¥450.00", text(v, R.id.tv_car_total_money));
		click(v, R.id.btn_goto_order);
		Intent order = started(car, ConfirmOderActivity.class);
		assertEquals("QCZL", order.getStringExtra("type"));

		banner.getChildAt(0).performClick();
		assertEquals("租车优惠", started(car, BannerDetailsActivity.class).getStringExtra("title"));
	}

	@Test
	public void manicure_pinkShopWithPackages_andOrders() {
		prefs("appinfo").edit().putString("u_id", "user-1").commit();
		MeijiaActivity meijia = start(MeijiaActivity.class, null);
		View v = view(meijia);
		com.yu.base.BaseTitleBar title = v.findViewById(R.id.title_bar);
		// The manicure screen paints the title bar with the pink color as a ColorDrawable and
		// leaves layout_title without a background.
		assertEquals(meijia.getResources().getColor(R.color.pink), ((ColorDrawable) title.getBackground()).getColor());
		assertNull(title.layout_title.getBackground());
		ListView packages = list(v, R.id.lv_meijia_list, 2);
		list(v, R.id.lv_meijia_list_type, 2);
		click(v, R.id.btn_goto_order);
		assertEquals("请选择美甲套餐", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		click(row(packages, 0), R.id.btn_list_plus);
		waitFor(() -> "1".equals(text(v, R.id.bv_meijia_badgeview)));
		assertEquals("¥88.00", text(v, R.id.tv_meijia_total_money));

		click(v, R.id.btn_shop_cart);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// Reducing the only cart row from 1 to 0 empties the cart. After the second package is
		// added, the order count is 128 for that package alone, without the first package's 88.
		click(row(list(dialog, R.id.lv_shopcart_list, 1), 0), R.id.btn_order_reduce);
		assertEquals("0", text(dialog, R.id.bv_clear_badgeview_2));
		click(row(packages, 1), R.id.btn_list_plus);
		waitFor(() -> "1".equals(text(v, R.id.bv_meijia_badgeview)));
		click(v, R.id.btn_goto_order);
		Intent order = started(meijia, ConfirmOderActivity.class);
		assertEquals("MRMJ", order.getStringExtra("type"));
		assertEquals(128f, order.getFloatExtra("count", 0), 0.001);

		ViewPager banner = v.findViewById(R.id.adv_pager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
		banner.getChildAt(0).performClick();
		Intent details = started(meijia, BannerDetailsActivity.class);
		assertEquals("美甲新品", details.getStringExtra("title"));
		assertTrue(details.getBooleanExtra("ismeijia", false));
	}
}
