/*
 * Exercises the home tab of MainActivity, the fragment tagged "tab0": locating the user into an
 * area, the service buttons, the area picker, the poster banner, reviews, information pages and
 * the scan button. The district that location reports is steered with the "bdlocation.district"
 * system property, and the server's data decides whether an area is served. Screens opened for a
 * result are started by the test from the recorded intent, and their result is handed back with
 * receiveResult, because the shadow only records the start.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.mining.codescan.MipcaActivityCapture;
import com.zalsatra.wash.car.CarleaseActivity;
import com.zalsatra.wash.clear.ClearActivity;
import com.zalsatra.wash.homeserver.MainHomeServerActivity;
import com.zalsatra.wash.meijia.MeijiaActivity;
import com.zalsatra.wash.personal.PersonalInfoActivity;
import com.zalsatra.wash.sortlist.SortCityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	private View home(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
	}

	@Test
	public void locate_storesTheAreaId_unlessTheAreaIsNotServedOrLocationIsRefused() {
		// Set before the activity starts so that location reports this district. System properties
		// outlive a test, so the finally clears it for the tests that expect the default district.
		System.setProperty("bdlocation.district", "高新区");
		try {
			MainActivity main = start(MainActivity.class, null);
			waitFor(() -> "高新区".equals(text(home(main), R.id.btn_title_left)));
			click(home(main), R.id.btn_main_clear);
			waitFor(() -> "该区域暂未开通服务，请选择其它开通区域".equals(ShadowToast.getTextOfLatestToast()));
			// An unserved district leaves the area id unset, and the clear button shows a toast
			// instead of opening its screen.
			assertEquals("", prefs("address").getString("c_id", ""));
		} finally {
			System.clearProperty("bdlocation.district");
		}

		// Revokes the permission that AppTest grants, then delivers a denial straight to the
		// callback. The title falls back to the city and a toast is shown.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = start(MainActivity.class, null);
		main.onRequestPermissionsResult(10, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("成都市", text(home(main), R.id.btn_title_left));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位权限未开启"));
	}

	@Test
	public void servicesOpenInAServedArea_cookAndVegetablesAreNotOpenYet() {
		MainActivity main = start(MainActivity.class, null);
		// The buttons depend on the stored area id, so the test waits until location has stored
		// it. Cooker and vegetables answer with a not-yet-open toast instead of a screen.
		waitFor(() -> "loc-wh".equals(prefs("address").getString("c_id", "")));
		View home = home(main);
		click(home, R.id.btn_main_homeserver);
		started(main, MainHomeServerActivity.class);
		click(home, R.id.btn_main_meijia);
		started(main, MeijiaActivity.class);
		click(home, R.id.btn_main_clear);
		started(main, ClearActivity.class);
		click(home, R.id.btn_main_carlease);
		started(main, CarleaseActivity.class);
		click(home, R.id.btn_main_cooker);
		assertEquals("功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		// Reset so that the next assertion cannot pass on the cooker's toast.
		ShadowToast.reset();
		click(home, R.id.btn_main_veagtable);
		assertEquals("功能暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooseAnotherArea_thenLocateAgain() {
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> "武侯区".equals(text(home(main), R.id.btn_title_left)));
		click(home(main), R.id.btn_title_left);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		SortCityActivity city = start(SortCityActivity.class, open);
		assertEquals("武侯区", text(view(city), R.id.tv_gps_addres));
		ListView areas = view(city).findViewById(R.id.country_lvcountry);
		waitFor(() -> areas.getAdapter().getCount() == 3);
		// Item 1 stores "loc-jj" and returns code 1. Handing that result back puts the new
		// district in the title.
		shadowOf(areas).performItemClick(1);
		assertEquals(1, shadowOf(city).getResultCode());
		assertEquals("loc-jj", prefs("address").getString("c_id", ""));
		shadowOf(main).receiveResult(open, 1, shadowOf(city).getResultIntent());
		assertEquals("锦江区", text(home(main), R.id.btn_title_left));

		click(home(main), R.id.btn_title_left);
		open = shadowOf(main).getNextStartedActivityForResult().intent;
		city = start(SortCityActivity.class, open);
		click(view(city), R.id.tv_gps_addres);
		// Result code 2 with no data, as after tapping the located district, makes the home tab
		// locate again, so the title returns to the default district.
		shadowOf(main).receiveResult(open, 2, null);
		waitFor(() -> "武侯区".equals(text(home(main), R.id.btn_title_left)));
	}

	@Test
	public void bannerTapOpensItsDetails_andPlaceholdersShowWithoutPosters() {
		MainActivity main = start(MainActivity.class, null);
		ViewPager banner = home(main).findViewById(R.id.adv_pager);
		// Two posters give two pages. The first page's title goes to the details screen, which
		// renders the poster's HTML through loadDataWithBaseURL.
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
		banner.getChildAt(0).performClick();
		Intent details = started(main, BannerDetailsActivity.class);
		assertEquals("开业大酬宾", details.getStringExtra("title"));
		BannerDetailsActivity page = start(BannerDetailsActivity.class, details);
		WebView web = view(page).findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新用户下单立减十元"));

		// The posters are copied and the list is emptied. A fresh MainActivity then asks for
		// posters again, gets none, and shows three placeholder pages that open nothing when
		// tapped.
		JsonArray posters = server.data.getAsJsonArray("posters").deepCopy();
		server.data.add("posters", new JsonArray());
		try {
			MainActivity empty = start(MainActivity.class, null);
			ViewPager placeholders = home(empty).findViewById(R.id.adv_pager);
			waitFor(() -> placeholders.getAdapter() != null && placeholders.getAdapter().getCount() == 3);
			placeholders.getChildAt(0).performClick();
			assertEquals(null, shadowOf(empty).getNextStartedActivity());
		} finally {
			server.data.add("posters", posters);
		}
	}

	@Test
	public void reviews_homeShowsTheNewestThree_moreShowsAll() {
		MainActivity main = start(MainActivity.class, null);
		ListView reviews = home(main).findViewById(R.id.lv_main_comment);
		// The home tab shows 3 reviews while the full list has 4. getView with no recycled view
		// builds the first row straight from the adapter, without scrolling.
		waitFor(() -> reviews.getAdapter().getCount() == 3);
		click(home(main), R.id.tv_comment_more);
		CommentListActivity all = next(main, CommentListActivity.class);
		ListView list = view(all).findViewById(R.id.lv_comment_list);
		waitFor(() -> list.getAdapter().getCount() == 4);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("车况很好，手续简单。", text(first, R.id.tv_comment_content));
		assertEquals("成都市", text(first, R.id.tv_comment_form));
		assertEquals("139****0000", text(first, R.id.tv_comment_tel));
		assertEquals("汽车租赁", text(first, R.id.tv_comment_type));
	}

	@Test
	public void informationPagesShowTheServersHtml() {
		MainActivity main = start(MainActivity.class, null);
		int[] buttons = { R.id.btn_server_jiesao, R.id.btn_server_fanwei, R.id.btn_price_jiesao };
		String[] titles = { "服务介绍", "服务范围", "价目中心" };
		// Each button opens PersonalInfoActivity with its title, and the page loads HTML. The wait
		// covers the load, and the check needs a heading that matches the title.
		for (int i = 0; i < 3; i++) {
			click(home(main), buttons[i]);
			PersonalInfoActivity page = next(main, PersonalInfoActivity.class);
			assertEquals(titles[i], text(view(page), R.id.title_text));
			WebView web = view(page).findViewById(R.id.web_view);
			waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + titles[i] + "</h3>"));
		}
	}

	@Test
	public void scanOpensLoginWhenLoggedOut_elseTheScanner() {
		MainActivity main = start(MainActivity.class, null);
		// When logged out, the scan button opens login. With a "u_id" stored, it opens the
		// scanner.
		click(home(main), R.id.btn_title_right);
		started(main, LoginActivity.class);
		prefs("appinfo").edit().putString("u_id", "user-1").commit();
		click(home(main), R.id.btn_title_right);
		started(main, MipcaActivityCapture.class);
	}
}
