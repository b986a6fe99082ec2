/*
 * Runs a fragment screen that lists items under one fixed parent category, with a sub-category
 * list, pull-to-refresh and a two-line scrolling advert bar. initView creates the lists and finds
 * the views. initData depends on them, since it passes the lists to the adapters, loads the
 * district id from the "address" preferences and sends the item and advert requests. Replies from
 * both requests reach one handler as messages, which parses the JSON, refills the shared lists in
 * place and notifies the adapters. A sub-category tap changes only topID and reloads the items.
 */
package com.zalsatra.wash.clear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yu.base.BaseFrament;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.MyApplication;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.JJBean;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.bean.TypeBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.MarqueeText;
import com.zalsatra.wash.xListview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain2 extends BaseFrament implements XListView.IXListViewListener{
	/**
	 * Inflated root layout. It is assigned before the base onCreateView call, because initView
	 * looks up every child view in it.
	 */
	private View view;
	private XListView lv_shop_list;
	private ListView lv_shop_list_type;
	
	
	private ShopListtypeAdapter shoptypeadapter;
	private ShopListAdapter shoplistadapter;
	
	private ArrayList<TypeBean> typelist;
	private ArrayList<ListBean> clearlist;
	
	private Handler mHandler;
	
	private int pageCurrent = 1;// 当前页
	private int pageSize = 30;// 每页显示的数量
	/**
	 * Fixed for the whole life of the fragment. Every request, whether the first load, a tap or a
	 * refresh, sends this parent id.
	 */
	private String bigType ="402880ef5673bd95015673e2cc2b0013";// 父ID
	/**
	 * Empty until a sub-category is tapped, then the id of that row. It is sent as the topID field
	 * of each item request.
	 */
	private String topID = "";
	private String locationId = "";// 当前城区的id

	

	private int postion;

	/**
	 * Raised by onRefresh before reloading and lowered at the start of every handler message,
	 * whatever its code. A further pull is skipped only until the next reply of either request.
	 */
	private boolean isReash;

	private boolean isAddMore;

	private boolean isdown;
	private Receiver receiver;
	
	private MarqueeText tv_clear_advert_1;
	private MarqueeText tv_clear_advert_2;
	
	private LinearLayout layout_clear_advert;
	
	/**
	 * Entries of the advert reply. getAdvert clears it before sending, and the handler appends
	 * each parsed entry.
	 */
	private ArrayList<JJBean> jjlist;
	
	/**
	 * Code for advert replies on the handler shared with the Constants codes. As a constant case
	 * label it must not equal any of them, or the switch fails to compile.
	 */
	private final int CODE_ADVERT_OK = 10;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_clear_list, container, false);
		// The receiver is registered after the base call and stays registered until onDestroy.
		super.onCreateView(inflater, container, savedInstanceState);
		regReceiver();
		return view;
	}
	@Override
	public void initView() {
		typelist = new ArrayList<TypeBean>();
		clearlist = new ArrayList<ListBean>();
		jjlist = new ArrayList<JJBean>();
		lv_shop_list = (XListView) view.findViewById(R.id.lv_shop_list);
		lv_shop_list_type = (ListView) view.findViewById(R.id.lv_shop_list_type);
		layout_clear_advert = (LinearLayout)view.findViewById(R.id.layout_clear_advert);
		tv_clear_advert_1 = (MarqueeText) view.findViewById(R.id.tv_clear_advert_1);
		tv_clear_advert_2 = (MarqueeText) view.findViewById(R.id.tv_clear_advert_2);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_shop_list.setXListViewListener(this);// 设置监听器
		lv_shop_list.setPullLoadEnable(true);// 设置是否可以上拉加载

		// clearlist is handed to the adapter and is afterwards only cleared and refilled in place,
		// never replaced.
		shoplistadapter = new ShopListAdapter(getActivity(),clearlist,ClearActivity.carList);

		lv_shop_list.setAdapter(shoplistadapter);

		shoptypeadapter = new ShopListtypeAdapter(getActivity(),typelist);
		lv_shop_list_type.setAdapter(shoptypeadapter);
		SharedPreferences preferencess = getActivity().getSharedPreferences(
				"address",Context.MODE_PRIVATE);
		// An empty string when no district is stored, and sent unchanged.
		locationId = preferencess.getString("c_id", "");
		topID="";
		getlist(bigType, topID,locationId);
		getAdvert();
	}

	@Override
	public void addListener() {
		lv_shop_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shoptypeadapter.setPosition(position);
				shoptypeadapter.notifyDataSetChanged();
				// typelist is refilled from each reply's module array, so the index picks the
				// category shown at that row. For example, row 0 sends typelist.get(0)'s id.
				topID = typelist.get(position).getTypeid();
				getlist(bigType,topID,locationId);
			}
		});

	}

	/**
	 * 加载完毕后初始化信息
	 */
	private void onLoad() {
		lv_shop_list.stopRefresh();
		lv_shop_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_shop_list.setRefreshTime(time);
	}

	// 刷新
	@Override
	public void onRefresh() {
		// Zero delay still posts through mHandler's queue, so the body runs after this listener
		// call returns.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!isReash) {// 不能同时刷新。
					isReash = true;// 设置刷新状态为true。
					pageCurrent = 1;// 设置当前的页数位1
					getlist(bigType, topID, locationId);
				}
				// Stops the header even when isReash blocked a second reload.
				onLoad();// 初始化信息
			}
		}, 0);
	}

	// 添加更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves only the counters and flags; onLoad afterwards stops the footer.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
				}
				onLoad();
			}
		}, 0);
	}

	@Override
	public void onDestroy() {
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	public void regReceiver(){
		// Unregisters any earlier receiver first, so repeated calls keep exactly one registered.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.refresh.info");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Delivery is limited to senders that hold the MyApplication.BROADCAST permission.
		getActivity().registerReceiver(receiver, filter, MyApplication.BROADCAST, null);
	}

	/**
	 * Redraws the item list from the data the adapter already has, without a new request.
	 */
	class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			shoplistadapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Created with the fragment, so it is bound to the constructing thread's looper. Messages from
	 * both requests are handled one at a time, and each first stops the loading indicator and
	 * resets isReash.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			stopLoading();
			isReash = false;
			switch (msg.what) {
			case Constants.CODE_OK:
				// A null reply turns into the string "null", which cannot be parsed as a JSON
				// object. The catch then handles it with a toast.
				String message = msg.obj+"";
				JSONObject job;
				try {
					job = new JSONObject(message);
					JSONObject jobtype;
					// When module is absent or null the old categories remain; an empty array
					// empties them.
					if(!job.isNull("module")){
						typelist.clear();
						JSONArray array = job.getJSONArray("module");
						for (int i = 0; i < array.length(); i++) {	
							 jobtype = (JSONObject) array.get(i);
							 TypeBean type = new TypeBean();
							 type.setTypeid(jobtype.getString("id"));
							 type.setTypename(jobtype.getString("name"));
							 typelist.add(type);
						}
					}
					
					// data is required. Without it a JSONException is shown and clearlist
					// stays empty. Each reply replaces the items of the one before.
					clearlist.clear();
					JSONArray array = job.getJSONArray("data");	
					for (int i = 0; i < array.length(); i++) {
						JSONObject joblist = (JSONObject) array.get(i);
						ListBean list = new ListBean();
						list.setId(joblist.getString("id"));
						list.setName(joblist.getString("name"));
						// Backslashes are swapped for forward slashes, so x\y.png becomes x/y.png.
						list.setImg(joblist.getString("img").replace("\\", "/"));
						list.setContent(joblist.getString("description"));
						// money may be a JSON number or a numeric string. A non-numeric value
						// throws JSONException, which this catch handles.
						list.setUnit((float) joblist.getDouble("money"));
						clearlist.add(list);
					}
					
					shoptypeadapter.notifyDataSetChanged();
					shoplistadapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// clearlist keeps whatever items were added before the exception, and they are
					// displayed.
					shoplistadapter.notifyDataSetChanged();
					ToastUtils.showToast(getActivity(), "获取异常", 100);
				}
				
				break;
			// CODE_ERROR and CODE_NONET are shared by both requests, so the toast does not say which one
			// failed.
			case Constants.CODE_ERROR:
				ToastUtils.showToast(getActivity(),"获取异常",100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(getActivity(), "网络异常", 100);
				break;
			case CODE_ADVERT_OK:
				String message2 = msg.obj+"";
				JSONArray array;
				try {
					// An empty body leaves jjlist untouched and the advert bar unchanged. The bar
					// is hidden only when the reply parses to an empty array.
					if(!TextUtils.isEmpty(message2)){
						array = new JSONArray( message2);
						for (int i = 0; i < array.length(); i++) {
							JJBean jjbean = new JJBean();
							JSONObject job2 = array.getJSONObject(i);
							jjbean.setId(job2.getString("id"));
							jjbean.setValue(job2.getString("value"));
							jjbean.setParameter(job2.getString("parameter"));
							jjlist.add(jjbean);
						}
						if(jjlist.size() <= 0){
							layout_clear_advert.setVisibility(View.GONE);
						}else{
							// With one entry, the second line shows a fixed slogan; with two, each
							// line shows one entry. With three or more, neither text is set.
							switch (jjlist.size()) {
							case 1:
								tv_clear_advert_1.setText(jjlist.get(0).getValue());
								tv_clear_advert_2.setText("洁净洗衣一次预约更省心");
								break;

							case 2:
								tv_clear_advert_1.setText(jjlist.get(0).getValue());
								tv_clear_advert_2.setText(jjlist.get(1).getValue());
								break;
							default:
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Empties and redraws the item list first, so old items disappear until the reply arrives. Its
	 * parameters hide the fields of the same names, and callers pass those fields.
	 */
	private void getlist(String bigType, String topID,String locationId) {
		clearlist.clear();
		shoplistadapter.notifyDataSetChanged();
		startLoading();
		String url = "https://203.0.113.1:8080/fwdj/clean/findCleanAllAPP.app";
		// Field names and values are separate arrays paired by position.
		HttpConnectUtil.sendPost(url,new String[]{"bigType","topID","locationId"},new String[]{bigType,topID,locationId},
				new HttpConnectUtil.HttpCallbackListener() {
					// Each callback just forwards the result, or only a code, to handler. JSON
					// work and view updates run later in handleMessage, and the exception given to
					// onError is dropped.
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = Constants.CODE_OK;
						msg.obj = result;
						handler.sendMessage(msg);
					}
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
	/**
	 * Fetches the codes of one fixed type. Success is reported as CODE_ADVERT_OK, and failures use
	 * the same codes as getlist on the shared handler.
	 */
	private void getAdvert() {
		jjlist.clear();
		startLoading();
		String url2 = "https://203.0.113.1:8080/fwdj/code/findCodeAllByTypeApp.app";
		HttpConnectUtil.sendPost(url2,new String[]{"type"},new String[]{"广告文字"},
				new HttpConnectUtil.HttpCallbackListener() {
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_ADVERT_OK;
						msg.obj = result;
						handler.sendMessage(msg);
					}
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

}
