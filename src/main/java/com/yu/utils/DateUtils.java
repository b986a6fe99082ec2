/*
 * Builds the seven days starting today as maps holding a weekday label and a yyyy-MM-dd date, in
 * the device's default time zone.
 */
package com.yu.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, since that field runs from Sunday as 1 to Saturday
	 * as 7; a Saturday gives 7 - 1 = 6.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 从今天起的七天, 每天有 week 和 date (yyyy-MM-dd)
	 */
	public static List<HashMap<String, String>> get7weekdate() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("week", WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1]);
			map.put("date", format.format(c.getTime()));
			list.add(map);
			// Adding to DAY_OF_MONTH rolls over month and year ends, so later entries can fall in
			// the next month.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}
}
