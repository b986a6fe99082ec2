/*
 * Draws each ListBean as an order row with a name, a unit price, a quantity field and minus/plus
 * buttons. It keeps the static ConfirmOderActivity.count total and the TextView set through
 * setTextView in step with every change. setTextView must be called before any edit or tap,
 * because each change writes the formatted total into that view. A type of "JZFW" leaves the
 * quantity field editable. For "QCZL", increases are capped by the row's inventory. Typed
 * quantities recompute the total across all rows, while the buttons adjust it by one unit price.
 */
package com.zalsatra.wash.homeserver;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

/**
 * 清洁费用的小类
 *
 */
public class ConfirmListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ListBean> list;
	private String type;
	private  TextView textview ;
	/**
	 * Holds the stock parsed during the most recent check, shared by all rows. An inventory of ""
	 * or "null" counts as zero.
	 */
	private int count;
	//试图辅助类
	class ViewHoder{
		TextView tv_order_name,tv_order_unit;
		ImageButton btn_order_reduce,btn_order_plus;
		TextView  tv_order_num;
	}
	
	public ConfirmListAdapter(Context context,ArrayList<ListBean> list,String type){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.list =list;
			this.type =type;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so each call attaches fresh
		// listeners.
		View item = inflater.inflate(R.layout.item_layout_order, null);
		TextView tv_order_name = (TextView) item.findViewById(R.id.tv_order_name);
		TextView tv_order_unit = (TextView) item.findViewById(R.id.tv_order_unit);
		final EditText tv_order_num = (EditText) item.findViewById(R.id.tv_order_num);
		ImageView  btn_order_reduce = (ImageView) item.findViewById(R.id.btn_order_reduce);
		ImageView btn_order_plus = (ImageView) item.findViewById(R.id.btn_order_plus);
		tv_order_name.setText(list.get(position).getName());
		tv_order_unit.setText("¥"+list.get(position).getUnit()+list.get(position).getUnitname());
		tv_order_num.setText(list.get(position).getNum()+"");
		if(!"JZFW".equals(type)){
			tv_order_num.setEnabled(false);
		}
		tv_order_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int tv;
				// An empty field counts as quantity 0. Text that is not a number makes parseInt
				// throw.
				if(TextUtils.isEmpty(tv_order_num.getText().toString())){
					tv=0;
				}else{
					tv= Integer.parseInt(tv_order_num.getText().toString());
					if ("QCZL".equals(type)) {

						String inventoryStr = list.get(position).getInventory();
						if("".equals(inventoryStr)||"null".equals(inventoryStr)){
							count=0;
						}else{
							count = Integer.parseInt(inventoryStr);
						}
						// Compares the stored quantity, not the typed one, against stock. With
						// inventory "3" and a stored num of 3, the edit is dropped before it is
						// saved.
						if(list.get(position).getNum() >= count ){
							ToastUtils.showToast(context, "库存不足", 100);
							return;
						}
					}

				}
				
				list.get(position).setNum(tv);
				// Recomputes the total from every row rather than adjusting it, so a typed value
				// replaces the old quantity cleanly.
				ConfirmOderActivity.count = totalAll();
				textview.setText("¥" +String.format("%.2f", ConfirmOderActivity.count)+"");
			}
		});
		//减法点击事件
		btn_order_reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(position).getNum() > 0){
					list.get(position).setNum(list.get(position).getNum()-1);
					// Subtracts one unit price instead of recomputing the total. The clamp below
					// keeps float drift from showing a negative amount.
					ConfirmOderActivity.count -= list.get(position).getUnit();
					if(list.get(position).getNum() <= 0){
						// A row that reaches zero is removed, shifting the positions of the rows
						// after it before the list is redrawn.
						list.remove(list.get(position));
					}
					if(ConfirmOderActivity.count <= 0.0f){
						ConfirmOderActivity.count = 0.0f;
					}
					textview.setText("¥" +String.format("%.2f", ConfirmOderActivity.count)+"");
					notifyDataSetChanged();
				}
				
			}
		});
		//加法点击事件
		btn_order_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("QCZL".equals(type)) {

					String inventoryStr = list.get(position).getInventory();
					if("".equals(inventoryStr)||"null".equals(inventoryStr)){
						count=0;
					}else{
						count = Integer.parseInt(inventoryStr);
					}
					// With inventory "2", a stored num of 2 shows the out-of-stock toast, while a
					// stored num of 1 goes up to 2.
					if(list.get(position).getNum() >= count ){
						ToastUtils.showToast(context, "库存不足", 100);
						return;
					}
				}
				list.get(position).setNum(list.get(position).getNum()+1);
				ConfirmOderActivity.count += list.get(position).getUnit();
				textview.setText("¥" +String.format("%.2f", ConfirmOderActivity.count)+"");
				notifyDataSetChanged();
			}
		});
		return item;
	}
	
	/**
	 * 小计
	 * @return
	 */
	public float totalAll(){
		// Sums quantity times unit price over all rows. For example, quantities 2 and 1 at unit
		// prices 10 and 5 give 25.0.
		float total = 0;
		for(int i = 0; i < list.size(); i++){
		float num = (float)list.get(i).getNum();
		total +=num * list.get(i).getUnit();
		}
		return total;
	}
	
	/**
	 * Must be set before any row is edited or tapped, because every change writes the total here.
	 */
	public void setTextView(TextView tv){
		this.textview = tv;
	}

}
