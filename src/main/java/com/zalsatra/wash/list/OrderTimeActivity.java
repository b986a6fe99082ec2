/*
 * Lets the user pick a weekday, date and one-hour slot for an order and returns them to the
 * caller. The horizontal list shows the dates from DateUtils.get7weekdate, and the grid shows the
 * fixed slots in times through OrderTimeAdapter. Choosing a date rebuilds the grid adapter with
 * isToday set, and choosing a slot checks it against the current hour when today is selected. The
 * confirm button returns week, date and time only when all three are set.
 */
package com.zalsatra.wash.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.DateUtils;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 订单时间
 * 
 * */
public class OrderTimeActivity extends BaseActivity implements View.OnClickListener{
	private BaseTitleBar title_bar;
	private Button btn_sure_time;
	private HorizontalListView lv_top_date;
	private GridView gv_list_order_time;
	private DateAdapter dateadapter;
	private OrderTimeAdapter orderTimeadapte;
	private List<HashMap<String,String>> timelist;
	private String week = "",date= "",time="";
	/**
	 * Thirteen one-hour slots; both this class and the adapter read the hour after the "-" as the
	 * slot's end hour.
	 */
	private String[] times = {"08:00-09:00","09:00-10:00","10:00-11:00","11:00-12:00","12:00-13:00","13:00-14:00","14:00-15:00","15:00-16:00","16:00-17:00","17:00-18:00","18:00-19:00","19:00-20:00","20:00-21:00",};
	/**
	 * True only while the first date (position 0) is selected, and only then are slots checked
	 * against the clock.
	 */
	private boolean isToday = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list_activity_order_time);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		lv_top_date = (HorizontalListView) findViewById(R.id.lv_top_date);
		gv_list_order_time = (GridView) findViewById(R.id.gv_list_order_time);
		btn_sure_time = (Button) findViewById(R.id.btn_sure_time);
	}

	
	@Override
	public void initData() {
		title_bar.setTitle("预约时间");
		setImmerseLayout(title_bar.layout_title);
		// The first entry is used as the default date, so week and date are set from the start and
		// only a slot still has to be picked.
		timelist = DateUtils.get7weekdate();
		dateadapter = new DateAdapter(this, timelist);
		lv_top_date.setAdapter(dateadapter);
		
		orderTimeadapte = new OrderTimeAdapter(this, times,isToday);
		gv_list_order_time.setAdapter(orderTimeadapte);
		week = timelist.get(0).get("week");
		date = timelist.get(0).get("date");
	}
	
	@Override
	public void addListener() {
		btn_sure_time.setOnClickListener(this);
		lv_top_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					isToday = true;
				}else{
					isToday = false;
				}
				
				dateadapter.setPosition(position);
				dateadapter.notifyDataSetChanged();
				
				week = timelist.get(position).get("week");
				date = timelist.get(position).get("date");
				// Clears any slot chosen for the previous date, so the user must pick a slot again
				// for the new day.
				time = "";
				
				// A new adapter starts with no slot checked and recolours the slots for the new
				// isToday value.
				orderTimeadapte = new OrderTimeAdapter(OrderTimeActivity.this, times,isToday);
				gv_list_order_time.setAdapter(orderTimeadapte);
			}
		});
		
		gv_list_order_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A slot is allowed today only if its end hour is greater than the current hour +
				// 1. At 14:30, c_time is 15, so "14:00-15:00" (end 15) is refused and
				// "15:00-16:00" (end 16) is accepted. At 23:xx, c_time is 24 and every slot today
				// is refused.
				String[] data = times[position].split("-");
				long currenTime = System.currentTimeMillis();
		        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		        String[] d = sdf.format(currenTime).split(":");
		        String t = (Integer.parseInt(d[0])+1)+"";
		        int c_time = Integer.parseInt(t);
		        int c_time2 = Integer.parseInt(data[1].split(":")[0]);		
				
				if(isToday){
					if(c_time2<=c_time){
						ToastUtils.showToast(OrderTimeActivity.this, "时间不可用", 100);
					}else{
						orderTimeadapte.setPosition(position);
						orderTimeadapte.notifyDataSetChanged();
						time = times[position];
					}
				}else{
					orderTimeadapte.setPosition(position);
					orderTimeadapte.notifyDataSetChanged();
					time = times[position];
				}
				
			}
		});
		
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure_time:
			/*点击确定后将 星期  日期 时间 作为结果返回*/
			if (TextUtils.isEmpty(week)||TextUtils.isEmpty(date)||TextUtils.isEmpty(time)) {
				ToastUtils.showToast(this, "请选择完时间在确定", 100);
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("week", week);
			intent.putExtra("date", date);
			intent.putExtra("time", time);
			// Result code 2 with the extras "week", "date" and "time"; the caller must check for
			// this code.
			setResult(2,intent);
			finish();
			break;
		default:
			break;
		}
	}

}
