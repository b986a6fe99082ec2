/*
 * Feeds a ViewPager with exactly two pages, FragmentMain then FragmentMain2. Both fragments are
 * built once in the constructor, and the pager asks for them by index.
 */
package com.zalsatra.wash.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdatapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private FragmentMain fragmentMain = null;

	private FragmentMain2 fragmentMain2 = null;

	private ArrayList<Fragment> fragment_list = null;

	public ViewPagerAdatapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
		fragment_list = new ArrayList<Fragment>();
		fragmentMain = new FragmentMain();
		fragmentMain2 = new FragmentMain2();
		fragment_list.add(fragmentMain);
		fragment_list.add(fragmentMain2);

	}

	public Fragment getItem(int position) {

		// Position 0 returns FragmentMain and position 1 returns FragmentMain2. Any other index
		// makes the list throw IndexOutOfBoundsException.
		return fragment_list.get(position);
	}

	// 获取pager 数量
	public int getCount() {
		return fragment_list.size() > 0 ? fragment_list.size() : 0;
	}
}
