/*
 * Shows one order's details fetched by a relative url passed in the starting Intent, and lets the
 * user confirm the order as finished. getOrderDetails and getConfirmOrder post requests through
 * HttpConnectUtil, and their callbacks only forward a Message to handler, which does all parsing
 * and view updates. The detail response fills the customer, staff and service views, and also
 * stores the order id that the confirm button later sends. Both requests call startLoading, and
 * handler calls stopLoading for every message it receives.
 */
package com.zalsatra.wash.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 订单详情，根据订单的 url 查询单个订单的详情，
 * 			可点击确认订单完成
 * 
 * */
public class OrderListDetailsActivity extends BaseActivity implements View.OnClickListener {
	private BaseTitleBar title_bar;
	private TextView tv_listdetails_client_name,tv_listdetails_client_tel,tv_listdetails_client_address,
	tv_listdetails_number,tv_listdetails_isjiaji,tv_listdetails_time,tv_listdetails_type,tv_listdetails_list;
	private TextView tv_listdetails_staff_name,tv_listdetails_staff_number,tv_listdetails_staff_tel,
	tv_listdetails_staff_company;
	private ImageView iv_listdetails_peisongz,iv_listdetails_filnsh,iv_listdetails_staff_photo;
	private LinearLayout layout_yuangong;
	private ScrollView sc_orderlist_details;
	private Button btn_order_confirm;
	/**
	 * Holds one name/number map per entry of the response's "details" array; it is created once in
	 * initView and only appended to, never cleared.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Stays empty until a detail response is parsed, so the confirm button refuses to send
	 * anything before the order has loaded.
	 */
	private String id = "";
	/**
	 * Message code for the confirm response; the two requests share the error and no-network
	 * codes.
	 */
	private final int CODE_CONFIRM_OK = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_orderlist_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Created here rather than in initData, because handler appends to it when a detail
		// response arrives.
		list = new ArrayList<HashMap<String,String>>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		iv_listdetails_peisongz = (ImageView) findViewById(R.id.iv_listdetails_peisongz);
		iv_listdetails_filnsh = (ImageView) findViewById(R.id.iv_listdetails_filnsh);
		tv_listdetails_client_name = (TextView) findViewById(R.id.tv_listdetails_client_name);
		tv_listdetails_client_tel = (TextView) findViewById(R.id.tv_listdetails_client_tel);
		tv_listdetails_client_address = (TextView) findViewById(R.id.tv_listdetails_client_address);
		tv_listdetails_staff_name = (TextView) findViewById(R.id.tv_listdetails_staff_name);
		tv_listdetails_staff_number = (TextView) findViewById(R.id.tv_listdetails_staff_number);
		tv_listdetails_staff_name = (TextView) findViewById(R.id.tv_listdetails_staff_name);
		tv_listdetails_staff_tel= (TextView) findViewById(R.id.tv_listdetails_staff_tel);
		tv_listdetails_staff_company = (TextView) findViewById(R.id.tv_listdetails_staff_company);
		iv_listdetails_staff_photo = (ImageView) findViewById(R.id.iv_listdetails_staff_photo);
		tv_listdetails_number = (TextView) findViewById(R.id.tv_listdetails_number);
		tv_listdetails_isjiaji = (TextView) findViewById(R.id.tv_listdetails_isjiaji);
		tv_listdetails_time = (TextView) findViewById(R.id.tv_listdetails_time);
		tv_listdetails_type = (TextView) findViewById(R.id.tv_listdetails_type);
		tv_listdetails_list = (TextView) findViewById(R.id.tv_listdetails_list);
		layout_yuangong = (LinearLayout) findViewById(R.id.layout_yuangong);
		btn_order_confirm = (Button) findViewById(R.id.btn_order_confirm);
		sc_orderlist_details = (ScrollView) findViewById(R.id.sc_orderlist_details);
	}

	
	/**
	 * Reads the "url" extra and starts the detail request at once; it uses title_bar, so initView
	 * must already have run.
	 */
	@Override
	public void initData() {
		title_bar.setTitle("订单详情");
		setImmerseLayout(title_bar.layout_title);
		url = getIntent().getExtras().getString("url");
		getOrderDetails(url);
		
	}
	
	@Override
	public void addListener() {
		btn_order_confirm.setOnClickListener(this);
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
		case R.id.btn_order_confirm:	//确认完成	
			// An id of "" means no detail response has set it yet, for example when the user taps
			// before loading ends or after loading failed.
			if("".equals(id)){
				ToastUtils.showToast(this, "未知订单信息，确认提交失败",100);
				return;
			}
			getConfirmOrder(id);
			break;
		default:
			break;
		}
	}
	/**
	 * Relative path of the order, appended to the server base address in getOrderDetails.
	 */
	private String url ="";


	/**
	 * 根据订单url 查询当前订单详情
	 * */
	private final int CODE_ORDER_STATE_OK = 1;	
	/**
	 * Message codes for the detail request; getConfirmOrder reuses ERROR and NOT_NET, so handler
	 * reports a failure the same way whichever request it came from.
	 */
	private final int CODE_ORDER_STATE_ERROR = 2;	
	private final int CODE_ORDER_STATE_NOT_NET = 3;
	
	/**
	 * Sends a POST with no parameters; the order is chosen only by the relative path in url.
	 */
	private void getOrderDetails(String url){
		startLoading();
		String uri = "https://203.0.113.10:8080/fwdj/"+url;
		// The callbacks touch no views and only hand the result to handler, which processes it on
		// the thread that owns handler.
		HttpConnectUtil.sendPost(uri, new String[]{},new String[]{}, new HttpConnectUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = CODE_ORDER_STATE_OK;
				msg.obj = result;
				handler.sendMessage(msg);
				
			}

			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = CODE_ORDER_STATE_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = CODE_ORDER_STATE_NOT_NET;
				handler.sendMessage(msg);
				
			}
		});
	}
	
	/**
	 * 确认当前订单
	 * */
	private void getConfirmOrder(String id){
		startLoading();
		// Sends the stored order id as the single "id" parameter.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/indent/updateStateByIdAPP.app", new String[]{"id"}, new String[]{id}, new HttpConnectUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = CODE_CONFIRM_OK;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = CODE_ORDER_STATE_ERROR;
				handler.sendMessage(msg);
			}
			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = CODE_ORDER_STATE_NOT_NET;
				handler.sendMessage(msg);
				
			}
		});
	}
	
	
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; all view updates for both requests happen here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Runs before the switch, so the loading indicator is cleared for every message code,
			// including ones the switch ignores.
			stopLoading();
			
			switch (msg.what) {
			case CODE_CONFIRM_OK:
				String result3 = ""+msg.obj;
				try {
					// An empty body changes nothing and shows no toast; the user stays on the
					// page.
					if(!TextUtils.isEmpty(result3)){
						JSONObject job = new JSONObject(result3);
						boolean state = job.getBoolean("state");
						if(state){
							ToastUtils.showToast(OrderListDetailsActivity.this, "订单确认成功", 100);
							// The activity closes only when the server's boolean "state" is true;
							// a false value leaves the page open so the user can try again.
							finish();
						}else{
							ToastUtils.showToast(OrderListDetailsActivity.this, "订单确认失败", 100);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(OrderListDetailsActivity.this, "访问异常", 100);
				}
				
				break;
			case CODE_ORDER_STATE_OK:
				String result = ""+msg.obj;
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject job = new JSONObject(result);
						// A top-level "state" of "3" means the order is not the user's, and the
						// page closes before any field is read.
						String s_state = ""+job.get("state");
						
						if("3".equals(s_state)){//订单不属于自己
							ToastUtils.showToast(OrderListDetailsActivity.this, "抱歉，该订单不属于您", 100);
							finish();
							return;
						}
						/*数据解析，和设置*/
						
						JSONArray array = job.getJSONArray("details");//详情
						// Each entry's "name" and "number" are read with get, so a missing key
						// throws JSONException and ends in the "访问异常" toast.
						for(int i=0;i<array.length();i++){
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject j = array.getJSONObject(i);
							String name_kh = ""+j.get("name");
							String number_kh = ""+j.get("number");
							map.put("name", name_kh);
							map.put("number", number_kh);
							list.add(map);
						}
						
						JSONObject j_kh = job.getJSONObject("entity");
						String contactman_kh = ""+j_kh.get("contactman");
						String phone_kh = ""+j_kh.get("phone");
						String address_kh = ""+j_kh.get("address");
						String number_kh = ""+j_kh.get("number");
						String parameter_kh = ""+j_kh.get("parameter");
						String servetime_kh = ""+j_kh.get("servetime");
						String servename_kh  = ""+j_kh.get("servename");
						String state = ""+j_kh.get("state");
						
						// Saved for the confirm request; this is the only place id is set.
						id = ""+j_kh.get("id");
						
						// A JSON null staff value becomes the text "null" and is skipped, so the
						// staff views keep their layout defaults when no staff member is assigned.
						if(!"null".equals(""+job.get("staff")) && !TextUtils.isEmpty(""+job.get("staff"))){//员工信息
							JSONObject j_yg = job.getJSONObject("staff");
							String nickName_yg = ""+j_yg.get("nickName");
							String jobNumber_yg = ""+j_yg.get("jobNumber");
							String phone_yg = ""+j_yg.get("phone");
							String company_yg = ""+j_yg.get("company");
							String img_yg = ""+j_yg.get("img");
							tv_listdetails_staff_name.setText("姓名："+nickName_yg );
							tv_listdetails_staff_number.setText("工号："+ jobNumber_yg);
							tv_listdetails_staff_tel.setText("电话："+ phone_yg);
							tv_listdetails_staff_company.setText("地址："+ company_yg);
							ImageLoader.getInstance().displayImage("https://203.0.113.10:8080/fwdj/"+img_yg, iv_listdetails_staff_photo);
							
						}
						
						
						tv_listdetails_client_name.setText("姓名："+ contactman_kh);
						tv_listdetails_client_tel.setText("电话："+phone_kh);
						tv_listdetails_client_address.setText("地址："+address_kh);
						tv_listdetails_number.setText("订单："+number_kh);
						// Both an empty value and a JSON null, which turns into "null", show the
						// "暂无加急" placeholder.
						if("".equals(parameter_kh) || "null".equals(parameter_kh)){
							tv_listdetails_isjiaji.setText("加急服务："+ "暂无加急");
						}else{
							tv_listdetails_isjiaji.setText("加急服务："+ parameter_kh);
						}
						tv_listdetails_time.setText("取件时间："+servetime_kh);
						String type = "";
						// Maps the service code to a display label; a code not listed leaves type
						// empty, so only the prefix is shown.
						if("JJXY".equals(servename_kh)){
							type = "洁净洗衣";
						}else if("JZFW".equals(servename_kh)){
							type = "家政服务";
						}else if("KS".equals(servename_kh)){
							type = "开锁";
						}else if("MRMJ".equals(servename_kh)){
							type = "美容美甲";
						}else if("QCZL".equals(servename_kh)){
							type = "汽车租赁";
						}
						
						tv_listdetails_type.setText("服务项目："+type); 
						
						StringBuilder str = new StringBuilder();
						// Joins the details as name + "x" + number with a trailing space; for
						// entries A with number 2 and B with number 1 the text is "Ax2 Bx1 ".
						for(int j=0;j<list.size();j++){
							str.append(list.get(j).get("name")+"x"+list.get(j).get("number")+" ");
						}
						tv_listdetails_list.setText("服务类别："+str.toString());
						// Entity state "2" relabels the button and lights the first progress icon;
						// "3" lights both icons; any other value leaves the layout defaults.
						if("2".equals(state)){
							btn_order_confirm.setText("确认已完成");
							iv_listdetails_peisongz.setImageResource(R.drawable.img_listdetails_peisongz_true);
						}else if ("3".equals(state)){
							iv_listdetails_peisongz.setImageResource(R.drawable.img_listdetails_peisongz_true);
							iv_listdetails_filnsh.setImageResource(R.drawable.img_listdetails_filnsh_true);
							
						}
						
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(OrderListDetailsActivity.this, "访问异常", 100);
					}
				}
				break;
			// Shared by both requests, so the same toast shows whether the detail request or the
			// confirm request failed.
			case CODE_ORDER_STATE_ERROR:
				ToastUtils.showToast(OrderListDetailsActivity.this, "获取异常", 100);
				break;
			case CODE_ORDER_STATE_NOT_NET:
				ToastUtils.showToast(OrderListDetailsActivity.this, "网络异常",100);
				break;

			default:
				break;
			}
			
		};
	};
	
	

}
