/*
 * Shows the cart's items with name, unit price and quantity, each row having plus and minus
 * buttons. Both buttons edit the same ListBean num, adjust CarleaseActivity's static count and
 * num, then broadcast "com.car.info" with both values. Minus removes an item from the list once
 * its num reaches zero. total() writes num × unit into each item's count and totalAll() sums
 * those, so totalAll is only current after total() has run.
 */
package com.zalsatra.wash.car;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

public class CarShopCatrListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<ListBean> list;
	private Context context;
	private TextView textview;
	/**
	 * Stock limit parsed on the latest plus click; empty or "null" gives 0.
	 */
	private int count;

	public CarShopCatrListAdapter(Context context, ArrayList<ListBean> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// size() is never negative, so this always equals list.size().
		return list.size()>0?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	ViewHoder viewHoder = null;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_layout_shopcart_list,null);
			viewHoder.tv_shop_name=(TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHoder.tv_shop_price=(TextView) convertView.findViewById(R.id.tv_shop_price);
			viewHoder.tv_order_num=(TextView) convertView.findViewById(R.id.tv_order_num);
			viewHoder.btn_order_reduce=(ImageView) convertView.findViewById(R.id.btn_order_reduce);
			viewHoder.btn_order_plus=(ImageView) convertView.findViewById(R.id.btn_order_plus);
			convertView.setTag(viewHoder);
		}
		// Holder comes from the row's tag, whether the row was just inflated or recycled.
		viewHoder = (ViewHoder)convertView.getTag();
		viewHoder.tv_shop_name.setText(list.get(position).getName());
		viewHoder.tv_shop_price.setText(list.get(position).getUnit()+"");
		viewHoder.tv_order_num.setText(list.get(position).getNum()+"");
		
		viewHoder.btn_order_reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Num never goes negative, so count is never reduced below what was added.
				if(list.get(position).getNum()>0){
					list.get(position).setNum(list.get(position).getNum()-1);
					CarleaseActivity.count = CarleaseActivity.count- list.get(position).getUnit();
					if(list.get(position).getNum()<=0){
						// With num 1, the click brings it to 0 and the item leaves the list;
						// notifyDataSetChanged then drops the row.
						list.remove(list.get(position));
					}
					notifyDataSetChanged();
					Intent intent = new Intent();
					intent.setAction("com.car.info");
					intent.putExtra("num", (--CarleaseActivity.num) + "");
					intent.putExtra("count",  CarleaseActivity.count + "");
					context.sendBroadcast(intent);
				}
				
			}
		});
		
		viewHoder.btn_order_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//库存
				String inventory_count=list.get(position).getInventory();
				// Same stock rule as the car list; other non-numeric text makes parseInt throw
				// NumberFormatException.
				if("".equals(inventory_count)||"null".equals(inventory_count)){
					count=0;
				}else{
					count=Integer.parseInt(inventory_count);
				}
				// Num equal to stock shows the toast; only a num below stock is raised.
				if(list.get(position).getNum()>=count){
					ToastUtils.showToast(context, "库存不足", 100);
				}else{
					list.get(position).setNum(list.get(position).getNum() + 1);// 数量加1
					CarleaseActivity.count = CarleaseActivity.count+ list.get(position).getUnit();
					notifyDataSetChanged();					
					
					Intent intent = new Intent();
					intent.setAction("com.car.info");
					// Here num rises at once, with no animation to wait for.
					intent.putExtra("num", (++CarleaseActivity.num) + "");
					intent.putExtra("count", CarleaseActivity.count + "");
					context.sendBroadcast(intent);
					notifyDataSetChanged();
				}			
			}
		});
		
		return convertView;
	}
	
	class ViewHoder {
		TextView tv_shop_name;
		TextView tv_shop_price;
		TextView tv_order_num;
		ImageView btn_order_reduce;
		ImageView btn_order_plus;
	}

	/**
	 * Sums each item's stored count, which is stale unless total() ran after the last quantity
	 * change.
	 */
	public float totalAll() {
		float count = 0;
		for (int i = 0; i < list.size(); i++) {
			count += list.get(i).getCount();
		}
		return count;
	}
	
	public void total() {
		for (int i = 0; i < list.size(); i++) {
			// With num 2 and unit 150, count becomes 300.
			float count = list.get(i).getNum() * list.get(i).getUnit();
			list.get(i).setCount(count);
		}
	}
	public void setTextView(TextView textview){
		this.textview = textview;
	}

}
