/*
 * Drives the home-services menu, a service's details page and the unlock shop against the
 * in-process server, checking the fields shown, the screen each control opens and the extras it
 * passes on. Each test first stores area id "loc-wh" in the "address" prefs, so the screens behave
 * as in a served area. Ordering is tried once with no "u_id" in the "appinfo" prefs, which should
 * give a toast and the login screen. The id is then written and the same button is clicked again
 * on the same screen, so the screen has to read the prefs when clicked.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.homeserver.ConfirmOderActivity;
import com.zalsatra.wash.homeserver.HomeServerDetailsActivity;
import com.zalsatra.wash.homeserver.MainHomeServerActivity;
import com.zalsatra.wash.homeserver.UnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class HomeServicesTest extends AppTest {

	@Before
	public void servedArea() {
		prefs("address").edit().putString("c_id", "loc-wh").commit();
	}

	@Test
	public void homeServices_bannerAndEachServiceButton() {
		MainHomeServerActivity home = start(MainHomeServerActivity.class, null);
		View v = view(home);
		ViewPager banner = v.findViewById(R.id.adv_pager);
		// The banner fills after the server answers. The null check stops the condition from
		// throwing before then, and this menu's banner has one poster.
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
		banner.getChildAt(0).performClick();
		assertEquals("家政服务", started(home, BannerDetailsActivity.class).getStringExtra("title"));

		// Parallel to titles by index. The unlock button is checked separately because it opens
		// UnlockActivity, not the details page.
		int[] buttons = { R.id.btn_homeserver_richangbaojie, R.id.btn_homeserver_cufangbaojie,
				R.id.btn_homeserver_weishengjianbaojie, R.id.btn_homeserver_chaboli, R.id.btn_homeserver_kaihuang,
				R.id.btn_homeserver_shachong, R.id.btn_homeserver_guandaoshutong };
		String[] titles = { "日常保洁", "厨房保洁", "卫生间保洁", "擦玻璃", "开荒保洁", "杀虫", "管道疏通" };
		for (int i = 0; i < buttons.length; i++) {
			click(v, buttons[i]);
			Intent details = started(home, HomeServerDetailsActivity.class);
			assertEquals(titles[i], details.getStringExtra("title"));
			String name = null;
			// Finds the server's homemakings entry with the topID that the button sent, so the
			// assertion fails if the title and the id belong to different services. With no match,
			// name stays null and the assertion fails as well.
			for (com.google.gson.JsonElement s : server.data.getAsJsonArray("homemakings")) {
				if (s.getAsJsonObject().get("topID").getAsString().equals(details.getStringExtra("topID"))) {
					name = s.getAsJsonObject().get("name").getAsString();
				}
			}
			assertEquals(titles[i], name);
		}
		click(v, R.id.btn_homeserver_kaisuo);
		started(home, UnlockActivity.class);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void serviceDetails_showTheService_andOrderItByArea() {
		Intent intent = new Intent().putExtra("title", "日常保洁").putExtra("topID", "402880e7568cc62a01568cd9763b0000");
		HomeServerDetailsActivity details = start(HomeServerDetailsActivity.class, intent);
		View v = view(details);
		// The test waits only on the English name and then reads the other fields at once, so it
		// relies on a single server reply filling them all.
		waitFor(() -> "Daily Cleaning".equals(text(v, R.id.tv_homeserver_details_en)));
		assertEquals("日常保洁", text(v, R.id.tv_homeserver_details_cn));
		assertEquals("5.0/平米", text(v, R.id.tv_homeserver_details_unit));
		assertEquals("最少50平米起", text(v, R.id.tv_homeserver_details_up));
		assertEquals("除尘、拖地、擦拭家具", text(v, R.id.tv_homeserver_details_fuwu));
		click(v, R.id.btn_serverDetails_order);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		started(details, LoginActivity.class);

		prefs("appinfo").edit().putString("u_id", "user-1").commit();
		click(v, R.id.btn_serverDetails_order);
		Intent order = started(details, ConfirmOderActivity.class);
		assertEquals("JZFW", order.getStringExtra("type"));
		// 5.0 per square metre times the 50 square metre minimum gives 250, and the one list item
		// has quantity 50.
		assertEquals(250f, order.getFloatExtra("count", 0), 0.001);
		assertEquals(50, ((ArrayList<ListBean>) order.getSerializableExtra("list")).get(0).getNum());
	}

	@Test
	public void unlockShop_cartAndOrder_andItsInformation() {
		UnlockActivity unlock = start(UnlockActivity.class, null);
		View v = view(unlock);
		ListView services = v.findViewById(R.id.lv_homeserver_unlock);
		waitFor(() -> services.getAdapter().getCount() == 3);
		ListView types = v.findViewById(R.id.lv_shop_list_type);
		assertEquals(2, types.getAdapter().getCount());
		click(v, R.id.btn_goto_order);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		started(unlock, LoginActivity.class);
		prefs("appinfo").edit().putString("u_id", "user-1").commit();
		click(v, R.id.btn_goto_order);
		assertEquals("请选择要开锁的服务", ShadowToast.getTextOfLatestToast());

		click(row(services, 0), R.id.btn_list_plus);
		click(row(services, 1), R.id.btn_list_plus);
		// Plus on rows 0 and 1 gives two items and ¥160.00. After the minus on row 1, the cart's
		// plus doubles what is left to ¥120.00, so row 0 costs 60 and row 1 costs 100.
		waitFor(() -> "2".equals(text(v, R.id.bv_unlock_badgeview)));
		assertEquals("¥160.00", text(v, R.id.tv_unlock_total_money));
		click(row(services, 1), R.id.btn_list_reduce);
		assertEquals("1", text(v, R.id.bv_unlock_badgeview));

		click(v, R.id.btn_shop_cart);
		// The cart is an AlertDialog, so its views are looked up through the dialog's window, not
		// the activity's.
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		ListView cart = dialog.findViewById(R.id.lv_shopcart_list);
		assertEquals(1, cart.getAdapter().getCount());
		click(row(cart, 0), R.id.btn_order_plus);
		waitFor(() -> "¥120.00".equals(text(dialog, R.id.tv_total_money)));
		click(dialog, R.id.btn_goto_confirmoder);
		Intent order = started(unlock, ConfirmOderActivity.class);
		assertEquals("KS", order.getStringExtra("type"));
		assertEquals(120f, order.getFloatExtra("count", 0), 0.001);
		click(dialog, R.id.tv_clear_cart);
		waitFor(() -> "0".equals(text(v, R.id.bv_unlock_badgeview)));

		click(v, R.id.btn_title_right);
		// When opened from the title button, the details page hides its order button but still
		// loads the unlock service.
		HomeServerDetailsActivity info = next(unlock, HomeServerDetailsActivity.class);
		assertEquals(View.GONE, view(info).findViewById(R.id.btn_serverDetails_order).getVisibility());
		waitFor(() -> "Unlocking".equals(text(view(info), R.id.tv_homeserver_details_en)));
	}
}
