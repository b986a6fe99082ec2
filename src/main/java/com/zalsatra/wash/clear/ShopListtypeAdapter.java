/*
 * Lists product categories for a side menu and marks the selected one: the row at the stored
 * position is checked on a white background, and the others use a gray color from resources.
 * Callers set the selection with setPosition and must refresh the list themselves, because
 * setPosition does not call notifyDataSetChanged.
 */
package com.zalsatra.wash.clear;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.TypeBean;

import java.util.ArrayList;

/**
 * 商品分类列表, 选中的一行白底
 */
public class ShopListtypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<TypeBean> list;
	/**
	 * -1 means nothing is selected, so no row matches at first.
	 */
	private int position = -1; // 选中的分类

	public ShopListtypeAdapter(Context context, ArrayList<TypeBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout_shoplist_type, null);
		}
		CheckedTextView tv_type_name = (CheckedTextView) convertView.findViewById(R.id.tv_type_name);
		tv_type_name.setText(list.get(position).getTypename());
		// The check state and background are both set on every bind, so a recycled row drops any
		// earlier selection.
		tv_type_name.setChecked(this.position == position);
		tv_type_name.setBackgroundColor(this.position == position ? Color.WHITE
				: context.getResources().getColor(R.color.gray_city));
		return convertView;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
