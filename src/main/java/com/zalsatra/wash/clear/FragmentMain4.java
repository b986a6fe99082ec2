/*
 * Shows one fixed category of cleaning services: a sub-type list, an item list loaded by a POST
 * request, and an advert banner loaded by a second request. initView finds the widgets and creates
 * the lists. initData attaches adapters, reads the saved location and sends both requests, and
 * addListener reloads items for a tapped sub-type. Request callbacks only post Messages, and the
 * handler field parses each reply on its looper before notifying the adapters that share those
 * lists. A broadcast receiver, registered in onCreateView and removed in onDestroy, redraws the
 * item list.
 */
package com.zalsatra.wash.clear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class FragmentMain4 extends BaseFrament implements
		XListView.IXListViewListener {

	private XListView lv_shop_list;
	private ListView lv_shop_list_type;
	private Handler mHandler;
	private View view;
	private ShopListtypeAdapter shoptypeadapter;
	private ShopListAdapter shoplistadapter;

	private LinearLayout layout_clear_advert;
	private MarqueeText tv_clear_advert_1;
	private MarqueeText tv_clear_advert_2;
	private ArrayList<TypeBean> typelist;
	private ArrayList<ListBean> clearlist;
	private ArrayList<JJBean> jjlist;
	private Receiver receiver;
	/**
	 * isReash marks a pull-to-refresh request in flight until handleMessage clears it; isAddMore
	 * is set by onLoadMore.
	 */
	private boolean isReash,isAddMore;
	private int postion;
	private boolean isdown;
	private int pageCurrent = 1;
	private int pageSize = 30;
	/**
	 * Category id sent as bigType in every list request for this fragment.
	 */
	private String bigType = "402880ef5673bd95015673e31a960015";
	/**
	 * Sent as topID. It stays empty until a sub-type row is tapped and is emptied again by
	 * initData.
	 */
	private String topID = "";
	private String locationId = "";
	/**
	 * Advert reply code, dispatched in the same switch as the Constants codes, so it has to be
	 * distinct from them.
	 */
	private final int CODE_ADVERT_OK=10;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Assigned before anything else because initView finds all widgets through this field.
		view = inflater.inflate(R.layout.layout_clear_list, container, false);// 关联布局文件
		super.onCreateView(inflater, container, savedInstanceState);
		// 注册广播
		regReceiver();
		return view;
	}

	@Override
	public void initView() {
		//获取控件
		typelist = new ArrayList<TypeBean>();
		// The lists are created once and never replaced; initData hands the same objects to the
		// adapters, so replies must update them in place.
		clearlist = new ArrayList<ListBean>();
		jjlist = new ArrayList<JJBean>();
		lv_shop_list = (XListView)view.findViewById(R.id.lv_shop_list);
		lv_shop_list_type = (ListView)view.findViewById(R.id.lv_shop_list_type);
		layout_clear_advert = (LinearLayout)view.findViewById(R.id.layout_clear_advert);
		tv_clear_advert_1 = (MarqueeText)view.findViewById(R.id.tv_clear_advert_1);
		tv_clear_advert_2 = (MarqueeText)view.findViewById(R.id.tv_clear_advert_2);

	}

	@Override
	public void initData() {
		//初始化数据
		mHandler = new Handler();
		lv_shop_list.setXListViewListener(this);
		lv_shop_list.setPullLoadEnable(true);
		// The item adapter receives clearlist together with ClearActivity.carList; the receiver
		// asks it to redraw.
		shoplistadapter = new ShopListAdapter(getActivity(), clearlist,ClearActivity.carList);
		lv_shop_list.setAdapter(shoplistadapter);
		shoptypeadapter = new ShopListtypeAdapter(getActivity(),typelist);
		lv_shop_list_type.setAdapter(shoptypeadapter);

		// City id saved under key c_id in the address preferences; "" when absent, and then an
		// empty locationId is posted.
		locationId = getActivity().getSharedPreferences("address",
				Context.MODE_PRIVATE).getString("c_id", "");
		//请求网络获取数据
		topID="";
		// Both requests are in flight at once and may reply in either order; each reply calls
		// stopLoading once.
		getlist(bigType,topID,locationId);
		getAdvert();
	}

	@Override
	public void addListener() {
		lv_shop_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Highlights the tapped row, then reloads items using that row's id as topID, with
				// bigType and locationId unchanged.
				shoptypeadapter.setPosition(position);
				shoptypeadapter.notifyDataSetChanged();
				topID = typelist.get(position).getTypeid();
				getlist(bigType,topID,locationId);
			}
		});
	}

	private void onLoad() {
		// Ends both the header refresh and the footer load, then shows the current time as
		// HH:mm:ss, for example 09:30:12.
		lv_shop_list.stopRefresh();
		lv_shop_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_shop_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// Even with a zero delay, the body runs on a later pass of the main looper, after the
		// list's callback returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// While a refresh is pending no new request is sent; onLoad runs in both cases, so
				// the header always closes.
				if(!isReash)
				{
					isReash = true;
					pageCurrent = 1;
					getlist(bigType, topID, locationId);

				}
				onLoad();
			}
		}, 0);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isAddMore)
				{
					// Increments pageCurrent and sets isdown and isAddMore; once isAddMore is set,
					// later calls only close the footer.
					pageCurrent++;
					isdown = true;
					isAddMore = true;
				}
				onLoad();
			}

		}, 0);
	}

	//自定义广播类

	class Receiver extends BroadcastReceiver {

		public Receiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws the item rows from the lists already held, with no request.
			shoplistadapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		// Checked because regReceiver may not have run; unregistering here ends delivery after the
		// fragment is destroyed.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 注册广播
	 */
	public void regReceiver() {
		// Unregisters any earlier receiver first, so calling this twice does not leave two
		// registered.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.refresh.info");
		filter.addCategory("android.intent.category.DEFAULT");
		// Only senders with the MyApplication.BROADCAST permission can reach this receiver; with a
		// null scheduler it is delivered on the main thread.
		getActivity().registerReceiver(receiver, filter, MyApplication.BROADCAST, null);
	}


	private void getlist(String bigType,String topID,String locationId) {
		// Cleared before each request, and again by each reply, so one reply alone is shown.
		clearlist.clear();
		shoplistadapter.notifyDataSetChanged();
		startLoading();
		// Names and values are matched by position, so the two arrays must stay the same length
		// and order.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/clean/findCleanAllAPP.app", new String[] { "bigType","topID","locationId" },
				new String[] { bigType,topID,locationId }, new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						// Each callback only builds a Message; lists and views are touched later
						// in handleMessage.
						Message msg = handler.obtainMessage();
						msg.what =Constants.CODE_OK;
						msg.obj =result;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						Message msg = handler.obtainMessage();
						msg.what =Constants.CODE_ERROR;
						handler.sendMessage(msg);
					}

					@Override
					public void notNet() {
						Message msg = handler.obtainMessage();
						msg.what =Constants.CODE_NONET;
						handler.sendMessage(msg);
					}
				});
	}

	private void getAdvert() {
		// Emptied here because the advert reply is appended to jjlist rather than replacing it.
		jjlist.clear();
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/code/findCodeAllByTypeApp.app", new String[] { "type"},
				new String[] { "广告文字"}, new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what =CODE_ADVERT_OK;
						msg.obj =result;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						Message msg = handler.obtainMessage();
						msg.what =Constants.CODE_ERROR;
						handler.sendMessage(msg);
					}

					@Override
					public void notNet() {
						Message msg = handler.obtainMessage();
						msg.what =Constants.CODE_NONET;
						handler.sendMessage(msg);
					}
				});
	}
	/**
	 * The no-argument constructor binds it to the looper of the thread that created the fragment.
	 * Codes: CODE_OK list loaded, CODE_ERROR request error, CODE_NONET no network, CODE_ADVERT_OK
	 * advert loaded. CODE_ERROR and CODE_NONET come from either request.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			// Called for every message code, which pairs each startLoading with one stopLoading.
			// Any reply, the advert one included, clears isReash.
			stopLoading();
			isReash = false;
			switch (msg.what) {
				case Constants.CODE_OK://成功
					// A null obj becomes the text null through the concatenation; the JSONObject
					// constructor rejects it, so the catch handles that case.
					String result=""+msg.obj;
					JSONObject job;
					try {
						job = new JSONObject(result);

						// A missing or JSON-null module skips the sub-types. A missing data array
						// throws, so only the item list is notified.
						if(!job.isNull("module"))
						{
							typelist.clear();
							JSONArray array = job.getJSONArray("module");
							for(int i=0;i<array.length();i++)
							{
								JSONObject jobtype = (JSONObject)array.get(i);
								TypeBean type =new TypeBean();
								type.setTypeid(jobtype.getString("id"));
								type.setTypename(jobtype.getString("name"));
								typelist.add(type);
							}
						}

						clearlist.clear();
						JSONArray list = job.getJSONArray("data");
						for(int i=0;i<list.length();i++)
						{
							JSONObject joblist = (JSONObject)list.get(i); 
							ListBean bean = new ListBean();
							bean.setId(joblist.getString("id"));
							bean.setName(joblist.getString("name"));
							// Backslashes in the image path are turned into forward slashes, so
							// a\b.png becomes a/b.png.
							bean.setImg((joblist.getString("img")).replace("\\", "/"));
							bean.setContent(joblist.getString("description"));
							// money may be a JSON number or a numeric string; anything else is a
							// JSONException.
							bean.setUnit((float) joblist.getDouble("money"));
							clearlist.add(bean);
						}
						// The adapters are notified only once both lists are fully built.
						shoptypeadapter.notifyDataSetChanged();
						shoplistadapter.notifyDataSetChanged();
					} catch (JSONException e1) {
						e1.printStackTrace();
						// After a parse error clearlist keeps whatever items were read before the
						// failure, and this notify displays them.
						shoplistadapter.notifyDataSetChanged();
						ToastUtils.showToast(getActivity(), "获取异常", 100);
					}
					break;
				case Constants.CODE_ERROR://失败
					ToastUtils.showToast(getActivity(), "获取异常", 100);
					break;
				case Constants.CODE_NONET://没网
					ToastUtils.showToast(getActivity(), "网络异常", 100);
					break;

				case CODE_ADVERT_OK:
					JSONArray array;
					String result1=""+msg.obj;
					try {
						// An empty reply leaves the banner untouched; otherwise it must parse as a
						// JSON array of objects with id, value and parameter.
						if (!TextUtils.isEmpty(result1)){
							array=new JSONArray(result1);
							for (int i=0;i<array.length();i++){
								JJBean jjbean =new JJBean();
								JSONObject job1= array.getJSONObject(i);
								jjbean.setId(job1.getString("id"));//ID
								jjbean.setValue(job1.getString("value"));
								jjbean.setParameter(job1.getString("parameter"));
								jjlist.add(jjbean);
							}
							// Zero entries hide the banner. One entry fills the first line and
							// puts fixed text on the second. Exactly two fill both lines. Three or
							// more leave both lines as they were.
							if (jjlist.size()<=0){
								layout_clear_advert.setVisibility(View.GONE);
							}else {
								switch (jjlist.size())
								{
									case 1:
										tv_clear_advert_1.setText(jjlist.get(0).getValue());
										tv_clear_advert_2.setText("洁净洗衣一次预约更省心");
										break;
									case 2:
										tv_clear_advert_1.setText(jjlist.get(0).getValue());
										tv_clear_advert_2.setText(jjlist.get(1).getValue());
										break;
								}
							}

						}
					} catch (JSONException e) {
						// A bad advert reply is only logged, with no toast.
						e.printStackTrace();
					}

					break;
			}

		};

	};

}
