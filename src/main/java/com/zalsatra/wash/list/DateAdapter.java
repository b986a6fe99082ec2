/*
 * Lists date entries, each a map with "week" and "date" keys, and colours the entry at the
 * selected position title blue while the others use black and gray. The caller picks the
 * highlighted row with setPosition and then has to call notifyDataSetChanged to redraw it.
 */
package com.zalsatra.wash.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatra.wash.R;

import java.util.HashMap;
import java.util.List;

public class DateAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> time;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first entry is highlighted until setPosition is called.
	 */
	private int position;
	
	public DateAdapter(Context context,List<HashMap<String, String>> time) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.time = time;
	}

	public int getCount() {
		return time.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and the colours are set in both branches below.
		View view = inflater.inflate(R.layout.item_layout_date, null);
		TextView tv_week = (TextView) view.findViewById(R.id.tv_week);
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		// A map without the key gives null from get().
		tv_week.setText(time.get(position).get("week"));
		tv_date.setText(time.get(position).get("date"));
		
		if(this.position==position){
			tv_week.setTextColor(context.getResources().getColor(R.color.title_blue));
			tv_date.setTextColor(context.getResources().getColor(R.color.title_blue));
		}else{
			tv_week.setTextColor(context.getResources().getColor(R.color.black_txt));
			tv_date.setTextColor(context.getResources().getColor(R.color.gray_content));
		}
		
		return view;
	}

	/**
	 * Only stores the index; the list changes only after notifyDataSetChanged.
	 */
	public void setPosition(int position) {
		this.position=position;
	}

}
