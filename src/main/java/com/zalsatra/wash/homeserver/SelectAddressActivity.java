/*
 * Shows the signed-in user's saved addresses and, when the activity is opened with the boolean
 * extra "ischeak" set, lets a tap pick one. The user id is read from the "appinfo" preferences,
 * and getAddress posts it to the server. The callback's outcome goes as a message to handler,
 * which parses a JSON array into AddressBean rows in addresslist, the same list object that
 * SelectAddressAdapter displays and deletes from. A picked row is written to the "address"
 * preferences and the activity finishes with result 1. Adding or editing an address that returns
 * result 1 reloads the list.
 */
package com.zalsatra.wash.homeserver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.AddressBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.SlideListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址页面
 *
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {
	
	private SelectAddressAdapter adapter;
	/**
	 * Shared by reference with the adapter, so rows added here or removed by the adapter show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<AddressBean> addresslist;
	private BaseTitleBar title_bar;
	private RelativeLayout btn_appendaddress;
	private SlideListView lv_select_list;
	/**
	 * Empty means no signed-in user; initData then skips the request and the list stays empty.
	 */
	private String userID = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.main_activity_selectaddress);
		super.onCreate(arg0);
	}
	
	/**
	 * Must run before initData, which uses the title_bar, addresslist and lv_select_list set here.
	 */
	@Override
	public void initView() {
		addresslist = new ArrayList<AddressBean>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		
		lv_select_list = (SlideListView) findViewById(R.id.lv_select_list);
		btn_appendaddress = (RelativeLayout) findViewById(R.id.btn_appendaddress);
	}

	@Override
	public void initData() {
		title_bar.setTitle("常用地址");
		//应全沉浸式布局适配
		setImmerseLayout(title_bar.layout_title);
		// The adapter gets the list object itself, not a copy, so later additions only need a
		// notify.
		adapter = new SelectAddressAdapter(this, addresslist, lv_select_list);
		lv_select_list.setAdapter(adapter);
		SharedPreferences spf = getSharedPreferences("appinfo", Context.MODE_PRIVATE);
		userID = spf.getString("u_id", "");
		if(!"".equals(userID)) {
			getAddress(userID);
		}
	}

	@Override
	public void addListener() {
		btn_appendaddress.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		lv_select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The "ischeak" flag from the launching intent decides whether a tap selects; when
				// it is false, tapping a row does nothing here.
				Bundle bl = getIntent().getExtras();
				boolean ischeak = bl.getBoolean("ischeak");
				if(ischeak) {
					// Stores the picked address's id, name, tel and address in the "address"
					// preferences, where the adapter's delete handler later looks for the id;
					// commit writes before result 1 is set and the activity closes.
					SharedPreferences address = getSharedPreferences("address", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = address.edit();
					editor.putString("id", addresslist.get(arg2).getId());
					editor.putString("name", addresslist.get(arg2).getUsername());
					editor.putString("tel", addresslist.get(arg2).getTel());
					editor.putString("address", addresslist.get(arg2).getAddress());
					editor.commit();
					setResult(1);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_appendaddress:
			intent = new Intent(SelectAddressActivity.this, AppendAddressActivity.class);
			// Request code 1 pairs with onActivityResult, which reloads only when the result code
			// is also 1.
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	/**
	 * 初始化地址列表信息
	 * @param userID
	 */
	private void getAddress(String userID) {
		// Clearing and notifying first removes the old rows while the request is pending, so a
		// reload never appends a second copy of earlier entries.
		addresslist.clear();
		adapter.notifyDataSetChanged();
		startLoading();
		String[] names = {"userID"};
		String[] values =  {userID};
		// All three outcomes become messages tagged with a Constants code, so handler deals with
		// them in one place.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/often/findOftenByUserIdApp.app", names, values, new HttpConnectUtil.HttpCallbackListener() {
			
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add button here and the adapter's edit action both start activities from this
		// activity with request code 1, so either one returning result 1 refetches the list.
		if(requestCode == 1 && resultCode == 1) {
			getAddress(userID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Built when the activity object is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there; every outcome first stops the loading indicator started in
	 * getAddress.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			String result;
			switch (msg.what) {
			case Constants.CODE_OK:
				result = msg.obj + "";
				try {
					if(!TextUtils.isEmpty(result)) {
						// Each array element becomes one AddressBean; for example, a two-element
						// array adds two rows, and then the adapter is told once. getString throws
						// on a missing key, which ends the loop in the catch.
						JSONArray array = new JSONArray(result);
						for(int i=0; i<array.length(); i++) {
							AddressBean addressInfo = new AddressBean();
							JSONObject job = array.getJSONObject(i);
							addressInfo.setUsername(job.getString("contactMan"));
							addressInfo.setId(job.getString("id"));
							addressInfo.setAddress(job.getString("address"));
							addressInfo.setDoorplate(job.getString("doorplate"));
							addressInfo.setTel(job.getString("phone"));
							addressInfo.setSex(job.getString("sex"));
							// locationID is optional; without it the bean's name, city and area id
							// stay unset.
							JSONObject locationID = job.optJSONObject("locationID");
							if(locationID != null) {
								addressInfo.setName(locationID.getString("area"));
								addressInfo.setCity(locationID.getString("city"));
								addressInfo.setAreaId(locationID.getString("id"));
							}
							addresslist.add(addressInfo);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Errors and missing network only show a toast; the list stays as getAddress cleared
			// it.
			case Constants.CODE_ERROR:
				ToastUtils.showToast(SelectAddressActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(SelectAddressActivity.this, "网络异常", 100);
				break;
			}
		};
	};
}
