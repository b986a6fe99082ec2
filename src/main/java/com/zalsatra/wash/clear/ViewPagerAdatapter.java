/*
 * Supplies the four washing category pages to a ViewPager. All four fragments are built once in
 * the constructor and returned by index, so the page count is always four.
 */
package com.zalsatra.wash.clear;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 洗衣的四个分类页面: 衣物, 鞋类, 窗帘, 第四类
 */
public class ViewPagerAdatapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragment_list = new ArrayList<Fragment>();

	public ViewPagerAdatapter(FragmentManager fm) {
		super(fm);
		fragment_list.add(new FragmentMain());
		fragment_list.add(new FragmentMain2());
		fragment_list.add(new FragmentMain3());
		fragment_list.add(new FragmentMain4());
	}

	/**
	 * Returns the same instance on every call; position must be 0 to 3.
	 */
	public Fragment getItem(int position) {
		return fragment_list.get(position);
	}

	public int getCount() {
		return fragment_list.size();
	}
}
