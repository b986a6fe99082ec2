/*
 * Collects a new service address from the user and posts it to the server. A location lookup fills
 * in the city. The first tap on the district field fetches that city's districts, keeping display
 * names in area and beans with ids in arealist, and then opens a bottom wheel dialog whose
 * selection sets locationID. Submitting checks every field and the phone number before posting.
 * Both network calls report through handler, which stops the loading indicator, parses the JSON
 * reply, and after a successful add sets result code 1 and finishes.
 */
package com.zalsatra.wash.homeserver;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.ToolLocation;
import com.yu.utils.Verify;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.AddressBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.wheelview.WheelView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址
 *
 */
public class AppendAddressActivity extends BaseActivity implements View.OnClickListener{
	
	private BaseTitleBar title_bar;
	/**
	 * Stays empty until the location callback runs, so a district fetch started before then sends
	 * an empty city name.
	 */
	private  String cityName ="";
	private TextView tv_append_address_city, tv_appendaddress_quyu;
	private CheckedTextView btn_selector_man, btn_selector_woman;
	private EditText et_add_address, et_add_doorplate, et_add_name, et_add_tel;
	/**
	 * "1" for man, "0" for woman, and "" when neither button is checked, which blocks submission.
	 * It starts at "1" to match the man button that initData checks.
	 */
	private String sex = "1";
	/**
	 * Set only by a wheel selection; submission is refused while it is empty.
	 */
	private String locationID = "";
	private Button btn_address_commit;
	/**
	 * Message code for the add-address reply, handled in its own handler branch.
	 */
	private final int CODE_COMMET_OK = 10;
	/**
	 * Parallel to arealist: index i of both refers to the same district, so the wheel's labels
	 * line up with the ids.
	 */
	private ArrayList<String> area;
	private ArrayList<AddressBean> arealist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_appendaddress);
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void initView() {
		arealist = new ArrayList<AddressBean>();
		area = new ArrayList<String>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		tv_append_address_city = (TextView) findViewById(R.id.tv_append_address_city);
		tv_appendaddress_quyu = (TextView) findViewById(R.id.tv_appendaddress_quyu);
		btn_selector_man = (CheckedTextView) findViewById(R.id.btn_selector_man);
		btn_selector_woman = (CheckedTextView) findViewById(R.id.btn_selector_woman);
		et_add_address = (EditText) findViewById(R.id.et_add_address);
		et_add_doorplate = (EditText) findViewById(R.id.et_add_doorplate);
		et_add_name = (EditText) findViewById(R.id.et_add_name);
		et_add_tel = (EditText) findViewById(R.id.et_add_tel);
		btn_address_commit = (Button) findViewById(R.id.btn_address_commit);
		
		
	}

	@Override
	public void initData() {
		btn_selector_man.setChecked(true);
		title_bar.setTitle("添加地址");
		setImmerseLayout(title_bar.layout_title);
	}

	@Override
	public void addListener() {
		btn_selector_man.setOnClickListener(this);
		btn_selector_woman.setOnClickListener(this);
		tv_appendaddress_quyu.setOnClickListener(this);
		btn_address_commit.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// On success, shows the located city and stores it for the district request. Concatenating
		// with "" turns a null city into the text "null" rather than a null reference.
		ToolLocation.requestLocation(this, new ToolLocation.InterfaceBDLocation() {
			
			@Override
			public void onLocationSuccess(BDLocation location) {
				    if(location!=null){
				    	tv_append_address_city.setText(location.getCity());
				    	cityName = location.getCity()+"";
				    	
				    }
				
			}
		}, true);
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_appendaddress_quyu:
			// Districts are fetched only while the cache is empty, and later taps reuse it. An
			// empty reply leaves it empty, so the next tap fetches again.
			if(area.size()<=0){
				String city = cityName;
			getArea(city);			
			}else{
				showdialog();
			}			
			break;
		case R.id.btn_selector_man:
			// Unchecks the other button first, then toggles this one. Tapping a checked button
			// clears sex, leaving neither selected.
			if (btn_selector_woman.isChecked()) {
				btn_selector_woman.setChecked(false);
			}
			if (btn_selector_man.isChecked()) {
				btn_selector_man.setChecked(false);
				sex = "";
			} else {
				sex = "1";
				btn_selector_man.setChecked(true);
			}
			break;
		case R.id.btn_selector_woman:
			if (btn_selector_man.isChecked()) {
				btn_selector_man.setChecked(false);
			}
			
			if (btn_selector_woman.isChecked()) {
				btn_selector_woman.setChecked(false);
				sex = "";
			} else {
				sex = "0";
				btn_selector_woman.setChecked(true);
			}
			break;
		case R.id.btn_address_commit:

			// Appending the Editable to "" yields its text as a String.
			String address = "" + et_add_address.getText();
			String doorplate = "" + et_add_doorplate.getText();
			String contactMan = "" + et_add_name.getText();
			String phone = "" + et_add_tel.getText();
			SharedPreferences sp = getSharedPreferences("appinfo",
					MODE_PRIVATE);
			// The user id comes from the "appinfo" preferences and defaults to empty. It is not
			// among the checked fields.
			String userID = sp.getString("u_id", "");
			// Every field must be non-empty. This includes sex, which is empty when neither gender
			// button is checked, and locationID, which stays empty until a district is picked.
			if (TextUtils.isEmpty(address) || TextUtils.isEmpty(doorplate)
					|| TextUtils.isEmpty(contactMan) || TextUtils.isEmpty(phone)
					|| TextUtils.isEmpty(sex) ||  TextUtils.isEmpty(locationID)
					 ) {
				ToastUtils.showToast(this, "请完善相关信息", 100);
				return;
			} else {
				// A number failing the mobile check is cleared from the field instead of being
				// sent.
				if(Verify.isMobileNum(phone)){
					addAddress(userID, locationID, address, doorplate,
						contactMan, sex, phone);	
				}else{
					ToastUtils.showToast(this, "请输入正确的手机号", 100);
					et_add_tel.setText("");
				}
				
			}
			break;
		}

	}
	private void showdialog(){
		 final AlertDialog alertDialog =new AlertDialog.Builder(this).create();
		 alertDialog.show();
		 // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window interact with the soft
		 // keyboard.
		 alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 alertDialog.setCanceledOnTouchOutside(true);
		 Window window = alertDialog.getWindow();
		 window.setContentView(R.layout.layout_selector_address);
		 window.setGravity(Gravity.BOTTOM);
		 window.setWindowAnimations(R.style.AnimBottom);
		 WindowManager.LayoutParams lp = window.getAttributes();
		 lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		 lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		 window.setAttributes(lp);
		
	final WheelView wv_selector_address = (WheelView) window.findViewById(R.id.wv_selector_address);
	wv_selector_address.setSeletion(0);
	wv_selector_address.setItems(area);
	wv_selector_address.setOnWheelViewListener(new WheelView.OnWheelViewListener(){

		@Override
		public void onSelected(int selectedIndex , String item) {
			if(arealist.size()>0){
			// A callback index n reads arealist element n-1, so index 1 gives the first district.
			// The guard skips the update while no beans are loaded.
			locationID = arealist.get(selectedIndex-1).getId() ;
			tv_appendaddress_quyu.setText(item); 
			}
		}
		
	});
	
	};
	/**
	 * Created on the activity's thread, so replies posted from the HTTP callbacks are handled
	 * there, where views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, pairing with the startLoading call in getArea and
			// addAddress.
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = "" + msg.obj;
				try {
					// An empty reply skips both parsing and the dialog.
					if(!TextUtils.isEmpty(result)){
					// Expects an array of objects with "area" and "id". If one entry is malformed,
					// the catch stops the loop: earlier entries stay in the lists and no dialog
					// opens.
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						AddressBean bean = new AddressBean();
						JSONObject job = array.getJSONObject(i);
						bean.setName(job.getString("area"));
						bean.setId(job.getString("id"));
						area.add(job.getString("area"));
						arealist.add(bean);
		

					}	
					// Opening the wheel here means the first tap shows the dialog once the data
					// has arrived.
					showdialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case CODE_COMMET_OK:
				String result1 = ""+msg.obj;
				try {
					JSONObject json = new JSONObject(result1);
					// Expects an object with a boolean "state". A missing or non-boolean value
					// lands in the catch and shows the access-error toast.
					boolean state = json.getBoolean("state");
					if(state){
						ToastUtils.showToast(AppendAddressActivity.this, "添加成功", 100);
						// Reports result code 1 to the activity that started this one before
						// closing.
						setResult(1);
						finish();
					}else{
						ToastUtils.showToast(AppendAddressActivity.this, "添加失败", 100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(AppendAddressActivity.this, "访问异常", 100);
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(AppendAddressActivity.this, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(AppendAddressActivity.this, "网络异常", 100);
				break;
			}
		}
	};


	/**
	 * 获取地区数据
	 * 
	 * @param cityName
	 *            当前城市名称
	 */
	private void getArea(String cityName) {
		// Clears the beans before refilling them, so the parse appends to an empty arealist.
		arealist.clear();
		startLoading();

		// Each callback only forwards its outcome to handler as a message, so all parsing and UI
		// updates happen in handleMessage.
		HttpConnectUtil.sendPost(
				"https://203.0.113.10:8080/fwdj/location/findAreaListByCityNameAPP.app",
				new String[] { "cityName" },
				new String[] { cityName },
				new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(final String result) {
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

	/**
	 * 添加新的地址
	 * 
	 * @param user_id
	 *            用户ID
	 * @param location_id
	 *            区域ID
	 * @param address
	 *            详细地址
	 * @param doorplate
	 *            门牌号
	 * @param uname
	 *            姓名
	 * @param sex
	 *            性别 0女， 1男
	 * @param phone
	 *            电话号码
	 */
	private void addAddress(String user_id, String location_id, String address,
			String doorplate, String uname, String sex, String phone) {
		startLoading();

		// The key and value arrays are paired by position, so their order must stay aligned.
		HttpConnectUtil.sendPost(
				"https://203.0.113.10:8080/fwdj/often/changeOftenApp.app",
				new String[] { "userID", "locationID", "address", "doorplate",
						"contactMan", "sex", "phone" },
				new String[] { user_id, location_id, address, doorplate, uname, sex,
						phone }, 
				new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(final String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_COMMET_OK;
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


	

}
