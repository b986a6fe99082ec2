/*
 * Adapter for the order-time grid. Each cell shows one slot string, coloured by whether its end
 * hour has already passed today, and checked when its index equals the stored position.
 * OrderTimeActivity creates a new instance on each date change and calls setPosition followed by
 * notifyDataSetChanged when a slot is accepted.
 */
package com.zalsatra.wash.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalsatra.wash.R;

import java.text.SimpleDateFormat;

/**
 * @desc 订单时间具体时间 适配器
 * */
public class OrderTimeAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private String[] time;
	private int position = -1;//点击选中的position
	/**
	 * Set once in the constructor; the activity builds a new adapter instead of changing this
	 * value.
	 */
	private boolean isToday = false;
	public OrderTimeAdapter(Context context, String[] time, boolean isToday) {
		inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.time = time;
		this.isToday = isToday;		
	}

	@Override
	public int getCount() {
		// Returns the number of slot strings; an empty array gives 0.
		return time.length<=0?0:time.length;
	}

	@Override
	public Object getItem(int position) {
		// No item or id is provided, so the click handlers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*今天已过的时间段显示为灰色，并标记选中项*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHorder viewHorder = null;
		if(convertView==null){
			viewHorder = new ViewHorder();
			convertView = inflater.inflate(R.layout.item_layout_list_order_time, null);
			viewHorder.tv_list_order_time = (CheckedTextView) convertView.findViewById(R.id.tv_list_order_time);
			convertView.setTag(viewHorder);
		}
		viewHorder = (ViewHorder) convertView.getTag();
		viewHorder.tv_list_order_time.setText(time[position]);
		// Uses the same rule as OrderTimeActivity: at 14:30, c_time is 15, so slots ending at 15
		// or earlier get gray_txt while later ones get gray_content. When the day is not today,
		// every slot gets gray_content.
		String[] times = time[position].split("-");
		long currenTime = System.currentTimeMillis();
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        String[] d = sdf.format(currenTime).split(":");
        String t = (Integer.parseInt(d[0])+1)+"";
        int c_time = Integer.parseInt(t);
        int c_time2 = Integer.parseInt(times[1].split(":")[0]);		
		if(isToday){
			if(c_time2<=c_time){
				viewHorder.tv_list_order_time.setTextColor(context.getResources().getColor(R.color.gray_txt));
			}else{
				viewHorder.tv_list_order_time.setTextColor(context.getResources().getColor(R.color.gray_content));
			}
		}else{
			viewHorder.tv_list_order_time.setTextColor(context.getResources().getColor(R.color.gray_content));
		}
		// The checked state is set in both branches because convertView is reused, and a recycled
		// cell would otherwise keep an old check mark.
		if(this.position==position){
			viewHorder.tv_list_order_time.setChecked(true);
		}else{
			viewHorder.tv_list_order_time.setChecked(false);
		}
		return convertView;
		
	}

	/*记录选中的 position，notifyDataSetChanged 后 getView 按它重新标记选中项*/
	public void setPosition(int position) {
		this.position = position;
	}

	class ViewHorder{
		CheckedTextView tv_list_order_time;
	}

}
