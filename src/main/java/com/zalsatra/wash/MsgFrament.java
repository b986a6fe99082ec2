/*
 * Shows the user's messages in a pull-to-refresh list and opens a detail screen when a row is
 * tapped. getMessage clears the shared messagelist, posts the stored user id to the server, and
 * the HTTP callback forwards the outcome to handler as a Message. handler then fills MessageBean
 * objects from the JSON "data" array, or shows the empty view with an error text. initData relies
 * on the views and the list that initView creates, and the adapter and click listener read that
 * same list.
 */
package com.zalsatra.wash;

import android.content.Context;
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
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.bean.MessageBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.jpush.MyReceiver;
import com.zalsatra.wash.msg.MsgAdapte;
import com.zalsatra.wash.msg.MsgListDetailsActivity;
import com.zalsatra.wash.msg.OtherMsgActivity;
import com.zalsatra.wash.view.EmptyView;
import com.zalsatra.wash.xListview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgFrament extends BaseFrament implements XListView.IXListViewListener {

	private View view;
	private BaseTitleBar title_bar;
	private XListView lv_main_msg;
	private EmptyView layout_emptyview;

	private MsgAdapte adapter;
	private Handler mHandler;
	private int postion;
	/**
	 * Set when a pull-to-refresh starts and cleared by every handler branch, so a second pull
	 * during a pending request sends nothing.
	 */
	private boolean isReash;
	private boolean isAddMore;
	private boolean isdown;

	private SharedPreferences sp;
	private ArrayList<MessageBean> messagelist;
	private int pageCurrent = 1;
	private int pageSize = 30;
	private String u_id = "";

	// what: 1 = data received, 2 = server error, 3 = no network
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs first so the loading indicator ends for every outcome, including a JSON
			// failure.
			stopLoading();
			JSONArray array;
			switch (msg.what) {
			case Constants.CODE_OK:
				isReash = false;
				// Concatenation turns a null obj into the text "null", which is not a JSON object,
				// so parsing throws and ends in the catch below.
				String message = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(message)) {
						// A missing field makes getString throw, which skips the remaining items
						// and the notify call; items already added stay in the list.
						array = new JSONObject(message).getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							MessageBean mbean = new MessageBean();
							JSONObject job = array.getJSONObject(i);
							mbean.setId(job.getString("id"));
							mbean.setUserid(job.getString("userId"));
							mbean.setHead(job.getString("head"));
							mbean.setBody(job.getString("body"));
							mbean.setType(job.getString("type"));
							mbean.setState(job.getString("state"));
							mbean.setIsDel(job.getString("isDel"));
							mbean.setDate(job.getString("createDate"));
							messagelist.add(mbean);
						}
						adapter.notifyDataSetChanged();
						// getMessage cleared the list before the request, so a size of 0 here
						// means the server returned an empty array.
						if (messagelist.size() <= 0) {
							layout_emptyview.setMsg("暂时没有消息数据");
							lv_main_msg.setVisibility(View.GONE);
							layout_emptyview.showView(View.VISIBLE);
							layout_emptyview
									.showButton(((EmptyView.GONE)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "访问异常", 100);
				}
				break;
			case Constants.CODE_ERROR:
				isReash = false;
				layout_emptyview.setMsg("服务器访问异常，请稍后重试");
				lv_main_msg.setVisibility(View.GONE);
				layout_emptyview.showView(View.VISIBLE);
				ToastUtils.showToast(getActivity(), "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				isReash = false;
				layout_emptyview.setMsg("网络异常,请检查网络重试");
				lv_main_msg.setVisibility(View.GONE);
				layout_emptyview.showView(View.VISIBLE);
				ToastUtils.showToast(getActivity(), "网络异常", 100);
				break;
			}
		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_frament_activity_msg, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void initView() {
		messagelist = new ArrayList<>();
		title_bar = (BaseTitleBar) view.findViewById(R.id.title_bar);
		lv_main_msg = (XListView) view.findViewById(R.id.lv_main_msg);
		layout_emptyview = (EmptyView) view.findViewById(R.id.layout_emptyview);
	}

	@Override
	public void initData() {
		title_bar.setTitle("消息");
		layout_emptyview.showView(View.GONE);
		title_bar
				.setLeftLayoutVisibility(android.view.View.INVISIBLE);
		setImmerseLayout(title_bar.layout_title);
		mHandler = new Handler();
		lv_main_msg.setXListViewListener(this);
		lv_main_msg.setPullLoadEnable(true);
		adapter = new MsgAdapte(getActivity(), messagelist);
		lv_main_msg.setAdapter(adapter);
		// Without a stored id the default empty string is sent as userId.
		sp = getActivity().getSharedPreferences("appinfo", Context.MODE_PRIVATE);
		u_id = sp.getString("u_id", "");
		getMessage(u_id);
	}

	@Override
	public void addListener() {
		lv_main_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position > 0) {
					// Row position minus one is the list index, so tapping row 3 opens messagelist
					// item 2. A head equal to the order text opens the detail screen by id; any
					// other head opens the generic screen with its head as title.
					if("订单".equals(messagelist.get(position - 1).getHead())){
						Intent intent = new Intent(getActivity(),
								MsgListDetailsActivity.class);
						intent.putExtra("id", messagelist.get(position - 1).getId());
						intent.putExtra("where", "消息");
						startActivity(intent);	
					}else{
						Intent intent = new Intent(getActivity(),
								OtherMsgActivity.class);
						intent.putExtra("title", messagelist.get(position - 1).getHead());
						intent.putExtra("msgid", messagelist.get(position - 1).getId());
						startActivity(intent);
					}
				}
			}
		});
		layout_emptyview.setButClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout_emptyview.showView(EmptyView.GONE);
				lv_main_msg.setVisibility(View.VISIBLE);
				u_id = sp.getString("u_id", "");
				getMessage(u_id);
			}
		});
	}

	/**
	 * Ends both the header and footer animations and stamps the header with the current time as
	 * HH:mm:ss.
	 */
	private void onLoad() {
		lv_main_msg.stopRefresh();
		lv_main_msg.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_main_msg.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// A zero delay still queues the work on mHandler, so it runs after the listener callback
		// returns.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isReash == false) {
					isReash = true;
					pageCurrent = 1;
					getMessage(u_id);
				}
				// Called even when the refresh was skipped, so the header never stays spinning.
				onLoad();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Advances pageCurrent and sets both flags; onLoad below then stops the footer
				// animation.
				if (isAddMore == false) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
				}
				onLoad();
			}
		}, 0);
	}

	private void getMessage(String userId) {
		// Clearing first makes each load replace the rows instead of appending, and the notify
		// removes stale rows while the request is pending. The null check covers a call before
		// initData creates the adapter.
		messagelist.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		startLoading();
		// The callbacks post their result to handler as a Message, so list and view updates run on
		// handler's thread.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/information/findInformationByConditionAPP.app",
				new String[] { "userId" }, new String[] { userId },
				new HttpConnectUtil.HttpCallbackListener() {

					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_OK;
						msg.obj = result;
						handler.sendMessage(msg);
					};

					public void onError(Exception e) {
						// No obj is attached; the error branch only needs the code.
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
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			// When the static notification flag is set, this showing skips the reload, and the
			// flag is reset on every showing so only one is skipped.
			if(!MyReceiver.isNotfication){
				layout_emptyview.showView(View.GONE);
				lv_main_msg.setVisibility(View.VISIBLE);
				u_id = sp.getString("u_id", "");
				getMessage(u_id);
			}
			MyReceiver.isNotfication = false;
		}
		super.onHiddenChanged(hidden);
	}
}
