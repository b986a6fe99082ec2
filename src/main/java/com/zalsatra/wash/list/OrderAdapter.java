/*
 * Turns each OrderBean in the list it is given into a row showing the date, the address and a
 * service label. It keeps the caller's list instance, so the rows follow whatever the caller adds
 * or clears before calling notifyDataSetChanged.
 */
package com.zalsatra.wash.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.OrderBean;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<OrderBean> orderlist;

	public OrderAdapter(Context context, ArrayList<OrderBean> orderlist) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.orderlist = orderlist;
	}

	@Override
	public int getCount() {
		// The row count reads the shared list directly, so a cleared list shows no rows.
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
		// A row and its ViewHorder are built only when no recycled view is offered; recycled views
		// already carry their holder as the tag.
		if(convertView == null){			
			ViewHorder viewHorder = new ViewHorder();
			convertView = inflater.inflate(R.layout.item_layout_order_list, null);
			viewHorder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			viewHorder.tv_order_address = (TextView) convertView.findViewById(R.id.tv_order_address);
			viewHorder.tv_list_type = (TextView) convertView.findViewById(R.id.tv_list_type);
			convertView.setTag(viewHorder);
		}
		ViewHorder viewHorder = (ViewHorder) convertView.getTag();
		viewHorder.tv_order_time.setText(orderlist.get(position).getDate());
		viewHorder.tv_order_address.setText(orderlist.get(position).getAddress());
		// 服务类型代码转换为显示名称
		String type = orderlist.get(position).getServename();
		if("JJXY".equals(type)){
			viewHorder.tv_list_type.setText("洁净洗衣");
		}else if("JZFW".equals(type)){
			viewHorder.tv_list_type.setText("家政服务");
		}else if("KS".equals(type)){
			viewHorder.tv_list_type.setText("开锁");
		}else if("MRMJ".equals(type)){
			viewHorder.tv_list_type.setText("美容美甲");
		}else if("QCZL".equals(type)){
			viewHorder.tv_list_type.setText("汽车租赁");			
		}else{
			// The empty text is set explicitly so a recycled row does not keep the previous row's
			// label.
			viewHorder.tv_list_type.setText("");
		}
		return convertView;
	}
	
	/**
	 * Holds a row's three TextViews so findViewById runs once per inflated view.
	 */
	class ViewHorder {
		TextView tv_order_time;
		TextView tv_order_address;
		TextView tv_list_type;
	}
}
