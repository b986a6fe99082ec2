/*
 * Shows the items already in the cart popup and lets the user raise or lower each quantity. It
 * reuses the parent's counters and broadcast but draws its own row layout. The one list passed in
 * is both the shown rows and the cart, so removing an item here removes it from the cart too.
 */
package com.zalsatra.wash.clear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

/**
 * 购物车弹窗里的物品: 加减改变购物车, 减到 0 时移出购物车
 */
public class ShopCatrListAdapter extends ShopListAdapter {

	private LayoutInflater inflater;
	private ArrayList<ListBean> list;

	public ShopCatrListAdapter(Context context, ArrayList<ListBean> list) {
		// Passing the same list twice makes the shown rows and the cart one object. The null cart
		// view is not read, because this subclass's buttons never start the ball animation.
		super(context, list, list, null);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout_shopcart_list, null);
		}
		final ListBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.tv_shop_price)).setText(bean.getUnit() + "");
		((TextView) convertView.findViewById(R.id.tv_order_num)).setText(bean.getNum() + "");
		convertView.findViewById(R.id.btn_order_reduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps at zero are ignored, so neither the count nor the total drops below what
				// was added.
				if (bean.getNum() > 0) {
					bean.setNum(bean.getNum() - 1);
					float count = addCount(-bean.getUnit());
					// An item that reaches zero leaves the list, and notifyDataSetChanged then
					// drops its row; e.g. num 1 becomes 0 and the row disappears.
					if (bean.getNum() <= 0) {
						list.remove(bean);
					}
					notifyDataSetChanged();
					send(addNum(-1), count);
				}
			}
		});
		convertView.findViewById(R.id.btn_order_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bean.setNum(bean.getNum() + 1);
				float count = addCount(bean.getUnit());
				notifyDataSetChanged();
				// Unlike the main list, the count rises at once here, since no ball flies to the
				// cart first.
				send(addNum(1), count);
			}
		});
		return convertView;
	}
}
