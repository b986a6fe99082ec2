/*
 * Launches MainActivity once and checks several things. The home tab should load reviews, the
 * located district, the stored area id and the banner. The bottom buttons should switch among
 * fragments tagged "tab0" to "tab3", and back must be pressed twice to exit.
 */
package com.zalsatra.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void startsOnHomeWithBannerReviewsAndPlace_andTabsAndBackWork() {
		MainActivity main = start(MainActivity.class, null);
		View home = main.getSupportFragmentManager().findFragmentByTag("tab0").getView();
		ListView reviews = home.findViewById(R.id.lv_main_comment);
		// Each part of the home tab loads on its own, so each one gets its own wait.
		waitFor(() -> reviews.getAdapter().getCount() == 3);
		waitFor(() -> "武侯区".equals(text(home, R.id.btn_title_left)));
		waitFor(() -> "loc-wh".equals(main.getSharedPreferences("address", Context.MODE_PRIVATE).getString("c_id", "")));
		ViewPager banner = home.findViewById(R.id.adv_pager);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);

		click(main.getWindow().getDecorView(), R.id.btn_main_msg);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
		click(main.getWindow().getDecorView(), R.id.btn_main_list);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab2").isVisible());
		click(main.getWindow().getDecorView(), R.id.btn_main_personal);
		View me = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
		// With no "u_id" stored, the personal tab shows a login prompt.
		assertEquals("请登录", text(me, R.id.tv_user_name));
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());

		// The first back press only shows a toast. The second finishes the activity, and the
		// looper is idled first so that a finish posted to the main thread is seen.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出福务到家", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
