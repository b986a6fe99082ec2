/*
 * Binds a list of OrderBean orders to rows of a list view. Each row shows the order's date, its
 * address, a service label chosen from the order's service code, and a button that opens
 * CommentActivity for that order. A new row is inflated and its four text views are looked up
 * once, then stored in a holder in the view's tag for reuse. Every bind rewrites all four texts
 * and the click listener, so a recycled row keeps nothing from the order it showed before.
 */
package com.zalsatra.wash.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.OrderBean;

import java.util.ArrayList;

public class OrderfinishAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Only a reference to the caller's list is kept, not a copy, so getCount and getView always
	 * read its current contents.
	 */
	private ArrayList<OrderBean> orderlist;

	public OrderfinishAdapter(Context context, ArrayList<OrderBean> orderlist) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.orderlist = orderlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookups run only for a fresh row. A recycled row takes its holder
		// from the tag instead.
		if (convertView == null) {
			ViewHorder viewHorder = new ViewHorder();
			// With a null parent, the root layout parameters of the item layout are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.item_layout_order_list,
					null);
			viewHorder.tv_order_time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			viewHorder.tv_order_address = (TextView) convertView
					.findViewById(R.id.tv_order_address);
			viewHorder.tv_list_type = (TextView) convertView
					.findViewById(R.id.tv_list_type);
			viewHorder.tv_order_button = (TextView) convertView
					.findViewById(R.id.tv_order_button);
			convertView.setTag(viewHorder);
		}
		ViewHorder viewHorder = (ViewHorder) convertView.getTag();
		// The button text is fixed and the same for every row.
		viewHorder.tv_order_button.setText("立即评价");
		viewHorder.tv_order_time.setText(orderlist.get(position).getDate());
		viewHorder.tv_order_address
				.setText(orderlist.get(position).getAddress());
		String type = orderlist.get(position).getServename();
		// These five codes set the label; other codes or null clear it.
		if ("JJXY".equals(type)) {
			viewHorder.tv_list_type.setText("洁净洗衣");
		} else if ("JZFW".equals(type)) {
			viewHorder.tv_list_type.setText("家政服务");
		} else if ("KS".equals(type)) {
			viewHorder.tv_list_type.setText("开锁");
		} else if ("MRMJ".equals(type)) {
			viewHorder.tv_list_type.setText("美容美甲");
		} else if ("QCZL".equals(type)) {
			viewHorder.tv_list_type.setText("汽车租赁");
		} else {
			viewHorder.tv_list_type.setText("");
		}

		// Each bind replaces any earlier listener on a reused row, so the click uses the row's
		// current position. For example, a view first shown at position 0 and reused at position 7
		// opens order 7.
		viewHorder.tv_order_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("id", orderlist.get(position).getId());
				// The raw service code goes into "source", not the label shown in the row.
				intent.putExtra("source", orderlist.get(position).getServename());
				
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	class ViewHorder {
		TextView tv_order_time, tv_order_address, tv_list_type,
				tv_order_button;
	}

}
