/*
 * Reuses the wash item list for nail-care packages. Only where the counts live and which broadcast
 * action is sent change.
 */
package com.zalsatra.wash.meijia;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.clear.ShopListAdapter;

import java.util.ArrayList;

/**
 * 美甲套餐列表: 同洗衣物品列表, 改变 MeijiaActivity 的购物车, 广播 com.meijia.info
 */
public class MeijiaListAdapter extends ShopListAdapter {

	public MeijiaListAdapter(Context context, ArrayList<ListBean> list, ArrayList<ListBean> cartList,
			RelativeLayout btn_shop_cart) {
		super(context, list, cartList, btn_shop_cart);
		// Set after super returns; send reads action each time it runs, so the new value takes
		// effect.
		action = "com.meijia.info";
	}

	@Override
	protected int addNum(int n) {
		// Points the shared counters at MeijiaActivity's static fields, so the wash cart stays
		// untouched.
		return MeijiaActivity.num += n;
	}

	@Override
	protected float addCount(float money) {
		return MeijiaActivity.count += money;
	}
}
