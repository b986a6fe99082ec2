/*
 * Reuses the wash cart popup for nail-care packages. It redirects the counters to MeijiaActivity
 * and sends its own broadcast action.
 */
package com.zalsatra.wash.meijia;

import android.content.Context;

import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.clear.ShopCatrListAdapter;

import java.util.ArrayList;

/**
 * 美甲购物车弹窗: 同洗衣购物车, 改变 MeijiaActivity 的购物车, 广播 com.meijia.info
 */
public class MeijiaShopCatrListAdapter extends ShopCatrListAdapter {

	public MeijiaShopCatrListAdapter(Context context, ArrayList<ListBean> list) {
		super(context, list);
		// Replaced after super; send reads the field on each call.
		action = "com.meijia.info";
	}

	@Override
	protected int addNum(int n) {
		// Routes count and total changes to MeijiaActivity's statics instead of ClearActivity's.
		return MeijiaActivity.num += n;
	}

	@Override
	protected float addCount(float money) {
		return MeijiaActivity.count += money;
	}
}
