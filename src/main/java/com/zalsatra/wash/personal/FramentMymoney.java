/*
 * Shows the user's balance and its transaction history. initData shows the cached "u_bi" balance,
 * binds MymoneyAdapter to the fragment's list and posts the stored user id to the wallet endpoint.
 * The network callbacks forward results to handler. On success it appends one MoneyBean per
 * element of the reply's "list" array to the same ArrayList the adapter holds. It then sets the
 * balance from the top-level "money" and calls notifyDataSetChanged. Failures only show a toast.
 */
package com.zalsatra.wash.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yu.base.BaseFrament;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.MoneyBean;
import com.zalsatra.wash.info.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的富币
 * 
 */
public class FramentMymoney extends BaseFrament{
	private View view;
	private ListView lv_mymoney_detail;
	private TextView tv_fubi_number;
	/**
	 * Shared with the adapter by reference: the fragment adds rows and the adapter reads them, so
	 * the adapter has to be notified after every change.
	 */
	private ArrayList<MoneyBean> list;
	private MymoneyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_activity_fubi, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	public void initView() {
		// Created here, before initData hands it to the adapter; a null list would make getCount
		// throw.
		list=new ArrayList<MoneyBean>();
		tv_fubi_number=(TextView) view.findViewById(R.id.tv_fubi_number);
		lv_mymoney_detail=(ListView) view.findViewById(R.id.lv_mymoney_detail);
	}

	public void initData() {
		SharedPreferences sp=getActivity().getSharedPreferences("appinfo",0);
		tv_fubi_number.setText(sp.getString("u_bi", "0")+"元");
		
		adapter=new MymoneyAdapter(getActivity(), list);
		lv_mymoney_detail.setAdapter(adapter);
		getMoneyDetails(sp.getString("u_id", ""));
	}
	
	public void addListener() {
		
	}

	// 获取富币明细
	private void getMoneyDetails(String userId) {
		// Emptied before each request, so a reload appends only the new reply's rows instead of
		// duplicating earlier ones.
		list.clear();
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/wallet/findFlowAllByUserIdApp.app", new String[] {
				"userId" }, new String[] { userId },new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_OK;
						msg.obj = result;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_ERROR;
						handler.sendMessage(msg);
					}

					@Override
					public void notNet() {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_NONET;
						handler.sendMessage(msg);
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = ""+msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject job = new JSONObject(result);
						// The top-level "money" becomes the balance text. Each array element
						// supplies createDate, money and type, converted with +"" so numbers and
						// JSON null become text as well.
						String countIntegral = job.get("money")+"";
						JSONArray array = job.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							MoneyBean moneyBean=new MoneyBean();
							
							JSONObject jobs = array.getJSONObject(i);
							String creteDate = jobs.get("createDate")+"";
							String money = jobs.get("money")+"";
							String type = jobs.get("type")+"";
							
							moneyBean.setCreateDate(creteDate);
							moneyBean.setMoney(money);
							moneyBean.setType(type);
							
							list.add(moneyBean);
						}
						tv_fubi_number.setText(countIntegral+"元");
						// A JSONException part way through the array jumps past both the balance
						// update and this notify call.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(getActivity(), "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(getActivity(), "网络异常", 100);
				break;
			}
		}
	};
	
	/**
	 * 我的富币adapter
	 *
	 */
	class MymoneyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MoneyBean> list;
		private LayoutInflater inflater;

		public MymoneyAdapter(Context context, ArrayList<MoneyBean> list) {
			// The inflater comes from the context passed in; the context is also kept for the
			// color lookups in getView.
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null; 
			// Rows are recycled. A row is inflated and its three TextViews cached in a ViewHolder
			// tag only when convertView is null; otherwise the holder is read back from the tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView = inflater.inflate(R.layout.item_layout_mymoney_detail, null);
				viewHolder.tv_mymoney_details_type=(TextView) convertView.findViewById(R.id.tv_mymoney_details_type);
				viewHolder.tv_mymoney_details_time=(TextView) convertView.findViewById(R.id.tv_mymoney_details_time);
				viewHolder.tv_mymoney_details_num=(TextView) convertView.findViewById(R.id.tv_mymoney_details_num);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.tv_mymoney_details_type.setText(list.get(position).getType());
			viewHolder.tv_mymoney_details_time.setText(list.get(position).getCreateDate());
			viewHolder.tv_mymoney_details_num.setText(list.get(position).getMoney());
			
			// Color follows the sign text sent by the server: "+20" contains "+" and is drawn in
			// orange_txt, while "-5" or an unsigned "20" use title_blue. Both branches set a
			// color, which matters because recycled rows keep the previous one.
			if(list.get(position).getMoney().contains("+")){
				viewHolder.tv_mymoney_details_num.setTextColor(context.getResources().getColor(R.color.orange_txt));
			}else{
				viewHolder.tv_mymoney_details_num.setTextColor(context.getResources().getColor(R.color.title_blue));
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_mymoney_details_type,tv_mymoney_details_time,tv_mymoney_details_num;
		}
	}
}
