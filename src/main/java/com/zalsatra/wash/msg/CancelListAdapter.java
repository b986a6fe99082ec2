package com.zalsatra.wash.msg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.JJBean;

import java.util.ArrayList;

/**
 * Single-choice list of JJBean values. The selected row is checked with a white background, and
 * every other row gets the gray_city color.
 */
public class CancelListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<JJBean> list;
	/**
	 * Index of the selected row. -1 matches no row, since getView never receives a negative
	 * position.
	 */
	private int position = -1;
	private Context context;

	public CancelListAdapter(Context context, ArrayList<JJBean> list) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_layout_shoplist_type, null);
		CheckedTextView type = (CheckedTextView) convertView
				.findViewById(R.id.tv_type_name);
		type.setText(list.get(position).getValue());
		if (this.position == position) {
			type.setChecked(true);
			type.setBackgroundColor(Color.WHITE);
		} else {
			type.setChecked(false);
			type.setBackgroundColor(context.getResources().getColor(
					R.color.gray_city));
		}
		return convertView;
	}

	/**
	 * Only stores the index. Rows show the new selection only when getView runs for them again.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

}
