/*
 * Shows the shopping-cart items (ListBean name, unit price and quantity) as list rows with minus
 * and plus buttons. Each click changes the item's quantity, moves the static UnlockActivity.count
 * up or down by the unit price and UnlockActivity.num by one, refreshes the list, and sends a
 * broadcast with action "com.unlock.info" carrying the new num and count as strings. The totals in
 * UnlockActivity are shared static state, so every adapter instance and any receiver of the
 * broadcast see the same numbers. total() must run before totalAll(), because totalAll() only adds
 * up the per-item count values that total() writes.
 */
package com.zalsatra.wash.homeserver;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

public class UnlockShopCatrListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept as the caller's list, not a copy, so quantity changes and removals made by the buttons
	 * also change the caller's data.
	 */
	private ArrayList<ListBean> list;
	private TextView textview;
	/**
	 * A single field reused by every getView call; it is reassigned from the row's tag each time,
	 * so it never keeps a stale row between calls.
	 */
	ViewHoder viewHoder = null;
	private Context context;
	public UnlockShopCatrListAdapter(Context context,ArrayList<ListBean> list) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.context=context;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Same as list.size(); an empty list gives 0 rows.
		return list.size() > 0 ? list.size() : 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a row that is not being recycled is inflated and has its child views looked up; the
		// holder is stored as the tag so later reuses skip findViewById.
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_layout_shopcart_list, null);
			viewHoder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHoder.tv_shop_price = (TextView) convertView.findViewById(R.id.tv_shop_price);
			viewHoder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
			viewHoder.btn_order_reduce = (ImageView) convertView.findViewById(R.id.btn_order_reduce);
			viewHoder.btn_order_plus = (ImageView) convertView.findViewById(R.id.btn_order_plus);
			convertView.setTag(viewHoder);
		} 
		// Read back from the tag in both cases, so new and recycled rows take the same binding
		// path below.
		viewHoder = (ViewHoder) convertView.getTag();
		viewHoder.tv_shop_name.setText(list.get(position).getName());
		viewHoder.tv_shop_price.setText(list.get(position).getUnit()+"");
		viewHoder.tv_order_num.setText(list.get(position).getNum() + "");
		
		// The listeners are set again on every bind so that each click uses the position of the
		// data the row currently shows.
		viewHoder.btn_order_reduce.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //判断当前商品的数量是否大于0
                if (list.get(position).getNum() > 0) {
                    //计算商品数量
                    list.get(position).setNum(list.get(position).getNum() - 1);
                    //数量减少了一个则实际的价格减少一个单位的本身价格
                    UnlockActivity.count -= list.get(position).getUnit();
                    // An item that drops to 0 is taken out of the cart, and the rows after it move
                    // up one position.
                    if (list.get(position).getNum()<=0) {
                    	list.remove(list.get(position));
					}
                    //刷新数据
                    notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("com.unlock.info");
                    //发送广播 
                    final int nums = --UnlockActivity.num;
                    intent.putExtra("num", nums + "");
                    intent.putExtra("count",UnlockActivity.count+"");
                    context.sendBroadcast(intent);
                }
            }
        });
		// There is no upper limit; each click adds one item and one unit price, for example unit
		// 2.5 with count 10 gives count 12.5.
		viewHoder.btn_order_plus.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //计算商品数量
                list.get(position).setNum(list.get(position).getNum() + 1);
                //数量增加了一个则实际的价格增加一个单位的本身价格
                UnlockActivity.count += list.get(position).getUnit();
                notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setAction("com.unlock.info");
                // Pre-increment, so the broadcast carries the new total, for example num 4 sends
                // "5".
                final int nums = ++UnlockActivity.num;
                intent.putExtra("num", nums + "");
                intent.putExtra("count",UnlockActivity.count+"");
                context.sendBroadcast(intent);
                notifyDataSetChanged();
            }
        });
		return convertView;
	}

    /**
     * Caches the five child views of a row so recycled rows don't look them up again.
     */
    class ViewHoder {
        TextView tv_shop_name;
        TextView tv_shop_price;
        ImageView btn_order_reduce;
        TextView tv_order_num;
        ImageView btn_order_plus;
    }
    /**
     * 计算商品的总价
     */
    public float totalAll(){
        float total = 0;
        // Sums the stored per-item count values; they hold the latest prices only after total()
        // has run.
        for(int i = 0 ; i < list.size(); i++){
            total += list.get(i).getCount();
        }
        return total;
    }
    /**
     * 计算当个商品的总价格
     */
    public void total() {
        for (int i = 0; i < list.size(); i++) {
            // Line total is quantity times unit price, for example 3 × 2.5 = 7.5, stored back into
            // the item's count.
            final float total = list.get(i).getNum() * list.get(i).getUnit();
            list.get(i).setCount(total);
        }
    }
    public void setTextView(final TextView textview) {
        this.textview = textview;
    }
   
}
