/*
 * Lists the current user's points exchanges. initData binds ExchangerecordAdapte to list and reads
 * the user id from shared preferences. When the id is non-empty it calls getExchangerlist, which
 * posts the id and forwards the outcome to handler. On success, handler turns each JSON record
 * into a MessageBean whose body is a sentence built from the product and name fields, then
 * refreshes the adapter. An empty result, a server error or no network replaces the list with
 * layout_emptyview showing a matching message, and that view's button retries the request.
 */
package com.zalsatra.wash.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.MessageBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.EmptyView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* 兑换记录页面
*/
public class ExchangerecordActivity extends BaseActivity {
	private BaseTitleBar title_bar;
	/**
	 * Empty string when no id is stored. Both request paths then skip the request, leaving the
	 * list empty and the empty view hidden.
	 */
	private String userId;
	private EmptyView layout_emptyview;//空白界面
	private ListView lv_exchangerecord;
	private ExchangerecordAdapte adapte;
	
	/**
	 * Shared by reference with the adapter, so adding to it and calling notifyDataSetChanged is
	 * enough to show new rows; it is never cleared.
	 */
	private ArrayList<MessageBean> list;   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_exchangerecord);
		super.onCreate(savedInstanceState);
	}	
	@Override
	public void initView() {
		list=new ArrayList<>();
		title_bar=(BaseTitleBar) findViewById(R.id.title_bar);
		lv_exchangerecord=(ListView)findViewById(R.id.lv_exchangerecord);
		layout_emptyview=(EmptyView)findViewById(R.id.layout_emptyview);
	}

	@Override
	public void initData() {
		// Starts hidden; handler reveals it only for an empty result or a failure.
		layout_emptyview.showView(View.GONE);
		title_bar.setTitle("兑换记录");
		setImmerseLayout(title_bar.layout_title);
		
		adapte=new ExchangerecordAdapte(this,list);
		lv_exchangerecord.setAdapter(adapte);
		
		// Mode 0 is MODE_PRIVATE.
		userId= getSharedPreferences("appinfo", 0).getString("u_id", "");
		if(!"".equals(userId)){
			getExchangerlist(userId);
		}
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_emptyview.setButClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the list view that the failure branches hid, then asks again.
				layout_emptyview.showView(View.GONE);
				lv_exchangerecord.setVisibility(View.VISIBLE);
				if(!"".equals(userId)){
					getExchangerlist(userId);
				}
			}
		});
	}
	private void getExchangerlist(String userId){
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/store/findGoodsIndentByAllAPP.app", new String[]{"userId"}, 
				new String[]{userId}, new HttpConnectUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;// 判断消息
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_ERROR;// 判断消息
				handler.sendMessage(msg);
			}
			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_NONET;// 判断消息
				handler.sendMessage(msg);
			}
		});
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String json1 = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(json1)) {
						JSONArray jarray = new JSONArray(json1);
						for (int i = 0; i < jarray.length(); i++) {
							MessageBean bean=new MessageBean();
							JSONObject job=jarray.getJSONObject(i);
							// Each record needs createdate, name and product. A missing field
							// throws, skips the remaining records and shows the toast in the
							// catch.
							bean.setDate(job.getString("createdate"));
							String name=job.getString("name");
							String jifen=job.getString("product");
							
							// For example, a product of 200 and a name of X give a body saying
							// that 200 points were used to exchange X and the exchange succeeded.
							bean.setBody("亲爱的的朋友您当前已使用"+jifen+"积分兑换"+name+"目前已兑换成功。");
							list.add(bean);
						}
						// Checked after the loop, so the empty view appears only when the reply is
						// an empty array and list held nothing before.
						if(list.size()<=0){
							layout_emptyview.setMsg("暂时没有数据");
							lv_exchangerecord.setVisibility(View.GONE);
							layout_emptyview.showView(View.VISIBLE);
						}
						adapte.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(ExchangerecordActivity.this, "访问异常", 100);
				}
				break;
			case Constants.CODE_ERROR:
				// Both failure branches hide the list, show the empty view with their own message,
				// and also show a toast.
				layout_emptyview.setMsg("服务器访问异常，请稍后重试");
				lv_exchangerecord.setVisibility(View.GONE);
				layout_emptyview.showView(View.VISIBLE);
				ToastUtils.showToast(ExchangerecordActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				layout_emptyview.setMsg("网络异常,请检查网络重试");
				lv_exchangerecord.setVisibility(View.GONE);
				layout_emptyview.showView(View.VISIBLE);
				ToastUtils.showToast(ExchangerecordActivity.this, "网络异常", 100);
				break;
			}
		}
	};
}
