/*
 * Lists the stored user's completed orders in a pull-to-refresh list backed by OrderfinishAdapter,
 * and opens a detail screen for a tapped row. initView finds the views, initData creates the
 * adapter over orderlist and starts the first load, and addListener wires taps and the retry
 * button. getList posts userId with state "3", and its callbacks hand the outcome to handler as a
 * Message. handleMessage then rebuilds orderlist or shows the empty view. Unlike the open-order
 * list, details open with plain startActivity, so nothing reloads when that screen closes.
 */
package com.zalsatra.wash.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yu.base.BaseFrament;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.OrderBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.msg.MsgListDetailsActivity;
import com.zalsatra.wash.view.EmptyView;
import com.zalsatra.wash.xListview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 已完成订单列表
public class FragmentMain2 extends BaseFrament implements XListView.IXListViewListener {

	private View view;

	private XListView lv_order_list;

	private EmptyView layout_emptyview;

	private Handler mHandler;

	/**
	 * Page counter: reset to 1 by a pull-down refresh and advanced by load-more.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;

	private boolean isAddMore = false;
	/**
	 * True while a refresh request is outstanding, so extra pulls are ignored; every handleMessage
	 * branch sets it back to false.
	 */
	private boolean isReash = false;
	private OrderfinishAdapter adapter;
	/**
	 * Shared with the adapter by reference; getList empties it and handleMessage fills it.
	 */
	private ArrayList<OrderBean> orderlist;
	private int postion;
	/**
	 * Set last in initData; until then refresh skips reloading.
	 */
	private boolean isPrepared;
	private SharedPreferences sp;
	private String u_id = "";
	private boolean isdown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list and empty view are looked up inside this layout by initView.
		view = inflater.inflate(R.layout.layout_order_list, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void initView() {
		orderlist = new ArrayList<>();
		lv_order_list = (XListView) view.findViewById(R.id.lv_order_list);
		layout_emptyview = (EmptyView) view.findViewById(R.id.layout_emptyview);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		// Hidden until handleMessage finds no completed orders or the request fails.
		layout_emptyview.showView(View.GONE);
		lv_order_list.setXListViewListener(this);
		// 开启上拉加载功能
		lv_order_list.setPullLoadEnable(true);
		adapter = new OrderfinishAdapter(getActivity(), orderlist);
		lv_order_list.setAdapter(adapter);
		// Mode 0 is MODE_PRIVATE; a missing u_id yields an empty string.
		sp = getActivity().getSharedPreferences("appinfo", 0);
		u_id = sp.getString("u_id", "");
		getList(u_id, "3");
		isPrepared = true;
	}

	@Override
	public void addListener() {
		lv_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是列表头
				if (position > 0) {
					Intent intent = new Intent(getActivity(),
							MsgListDetailsActivity.class);

					// The header occupies position 0, so position 1 maps to orderlist index 0.
					intent.putExtra("id", orderlist.get(position - 1).getId());
					intent.putExtra("where", "已完成");
					// Started without a request code, so returning from details does not trigger a
					// reload here.
					startActivity(intent);
				}

			}
		});

		layout_emptyview.setButClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_emptyview.showView(View.GONE);
				lv_order_list.setVisibility(View.VISIBLE);
				// Reads u_id again so the retry picks up any id stored later.
				u_id = sp.getString("u_id", "");
				getList(u_id, "3");
			}
		});
	}

	// 停止刷新或者加载更多
	private void onLoad() {
		lv_order_list.stopRefresh();
		lv_order_list.stopLoadMore();
		// Shows the finish time of the pull in the header, for example 09:30:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
		lv_order_list.setRefreshTime(time);
	};

	// 下拉刷新
	@Override
	public void onRefresh() {
		// The zero delay runs the body on a later turn of mHandler's loop instead of inside the
		// pull callback.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 如果正在加载就不进行操作
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getList(u_id, "3");
				}
				// The header stops right after the request goes out; rows arrive later through
				// handler.
				onLoad();
			}
		}, 0);
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// While isAddMore stays set, further load-more pulls leave pageCurrent unchanged.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * Runs stopLoading for every result, then branches on msg.what from getList's callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				isReash = false;
				// A null obj becomes the text "null" here, which JSONArray rejects, so it lands in
				// the catch.
				String data = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(data)) {
						// Expects a JSON array; an element without id, address, servetime or
						// servename throws, and the parsing stops at that element.
						JSONArray jar = new JSONArray(data);
						for (int i = 0; i < jar.length(); i++) {
							OrderBean obean = new OrderBean();
							JSONObject job = jar.getJSONObject(i);
							obean.setId(job.getString("id"));
							obean.setAddress(job.getString("address"));
							obean.setDate(job.getString("servetime"));
							obean.setServename(job.getString("servename"));
							orderlist.add(obean);
						}
						adapter.notifyDataSetChanged();
						// "[]" leaves the list empty, so the no-completed-orders message shows
						// without its button; an empty string skips this check.
						if (orderlist.size() <= 0) {
							layout_emptyview.setMsg("您还没有完成的订单哦");
							lv_order_list.setVisibility(View.GONE);
							layout_emptyview.showView(View.VISIBLE);
							layout_emptyview.showButton(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Server error and no-network both hide the list and show the empty view with a
			// message and a toast.
			case Constants.CODE_ERROR:
				isReash = false;
				layout_emptyview.setMsg("服务器访问异常，请稍后重试");
				lv_order_list.setVisibility(View.GONE);
				layout_emptyview.showView(View.VISIBLE);
				ToastUtils.showToast(getActivity(), "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				isReash = false;
				layout_emptyview.setMsg("网络异常,请检查网络重试");
				lv_order_list.setVisibility(View.GONE);
				layout_emptyview.showView(View.VISIBLE);
				ToastUtils.showToast(getActivity(), "网络异常", 100);
				break;
			}
		}
	};

	private void getList(String u_id, String state) {
		// Clearing first means each load replaces the rows rather than appending to them.
		orderlist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		startLoading();
		String url = "https://203.0.113.10:8080/fwdj/indent/findIndentByUserIdApp.app";
		// Sends the same request as the open-order list, differing only in the state value passed
		// by callers.
		HttpConnectUtil.sendPost(url, new String[] { "userId", "state" },
				new String[] { u_id, state },
				new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String response) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_OK;
						msg.obj = response;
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
	
	@Override
	public void refresh() {
		// Needs both a stored non-empty u_id and a finished initData to reload; the base refresh
		// always runs.
		if(!"".equals(sp.getString("u_id", ""))&&isPrepared){
			layout_emptyview.showView(View.GONE);
			lv_order_list.setVisibility(View.VISIBLE);
			u_id = sp.getString("u_id", "");
			getList(u_id, "3");
		}
		super.refresh();
	}
}
