/*
 * Lets the user edit a saved service address, prefilled from the AddressBean passed in the
 * launching intent, and posts the changes to the server. initView binds the widgets, initData
 * fills them and seeds the id, area id, city and sex fields, and addListener wires the clicks.
 * Choosing an area fetches the city's areas once, caches them in two parallel lists, and shows
 * them in a bottom wheel dialog. Both network calls report back through one Handler, which runs
 * the UI work and finishes with result code 1 after a successful save.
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

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.Verify;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.AddressBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.wheelview.WheelView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *编辑地址
 */

public class EditAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_append_address_city;// 城市选择
	private TextView tv_appendaddress_quyu;// 区域选择器
	private CheckedTextView btn_selector_man;// 选择器
	private CheckedTextView btn_selector_woman;// 选择器
	private EditText et_add_address;// 大门号
	private EditText et_add_doorplate;// 门牌号
	private EditText et_add_name;// 联系人
	private EditText et_add_tel;// 手机号
	private BaseTitleBar title_bar;// 标题栏
	private Button btn_address_commit;// 确认按钮
	/**
	 * Holds the id and name of each fetched area, at the same positions as the names in area, so a
	 * wheel position maps to an id.
	 */
	private ArrayList<AddressBean> arealist;// 区域信息
	private ArrayList<String> area;
	private String cityName="";
	private String sex="";
	/**
	 * Starts as the edited entry's area id and changes only when the user picks an area in the
	 * wheel, so an unchanged area is sent as before.
	 */
	private String locationID = "";
	private String id="";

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
		// 城市选择
		tv_append_address_city = (TextView) findViewById(R.id.tv_append_address_city);
		// 区域选择
		tv_appendaddress_quyu = (TextView) findViewById(R.id.tv_appendaddress_quyu);
		// 先生选择
		btn_selector_man = (CheckedTextView) findViewById(R.id.btn_selector_man);
		// 女士选择
		btn_selector_woman = (CheckedTextView) findViewById(R.id.btn_selector_woman);
		// 大门号
		et_add_address = (EditText) findViewById(R.id.et_add_address);
		// 门牌号
		et_add_doorplate = (EditText) findViewById(R.id.et_add_doorplate);
		// 联系人
		et_add_name = (EditText) findViewById(R.id.et_add_name);
		// 手机号
		et_add_tel = (EditText) findViewById(R.id.et_add_tel);
		// 确认按钮
		btn_address_commit = (Button) findViewById(R.id.btn_address_commit);
	}

	@Override
	public void initData() {
		title_bar.setTitle("编辑地址");
		setImmerseLayout(title_bar.layout_title);
		Bundle extras = getIntent().getExtras();
		// The intent must carry a Serializable AddressBean under "address"; without it bean is
		// null and the setText calls fail.
		AddressBean bean = (AddressBean) extras.getSerializable("address");
		et_add_address.setText(bean.getAddress());
		et_add_doorplate.setText(bean.getDoorplate());
		et_add_name.setText(bean.getUsername());
		et_add_tel.setText(bean.getTel());
		tv_append_address_city.setText(bean.getCity());
		tv_appendaddress_quyu.setText(bean.getName());
		id=bean.getId();
		locationID=bean.getAreaId();
		// The city used for the area lookup is read back from the label, so it matches what the
		// user sees.
		cityName=""+tv_append_address_city.getText();
		// Only "1" selects the man option; any other value, null included, selects the woman
		// option and stores "0".
		if ("1".equals(bean.getSex())) {
			btn_selector_man.setChecked(true);
			sex="1";
		}else {
			btn_selector_woman.setChecked(true);
			sex="0";
		}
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 区域选择器
		case R.id.tv_appendaddress_quyu:
			// The area list is fetched once; the handler opens the dialog when the reply arrives,
			// and later taps reuse the cached names.
			if (area.size() <= 0) {
				getArea(cityName);
			}else{
			showdialog();
			}
			break;
		case R.id.btn_selector_man:
			if (btn_selector_woman.isChecked()) {
				btn_selector_woman.setChecked(false);
			}
			// Tapping the option that is already checked unchecks it and clears sex, and the empty
			// sex then blocks the save below.
			if (btn_selector_man.isChecked()) {
				btn_selector_man.setChecked(false);
				sex="";
			} else {
				sex="1";
				btn_selector_man.setChecked(true);
			}
			break;
		case R.id.btn_selector_woman:
			if (btn_selector_man.isChecked()) {
				btn_selector_man.setChecked(false);
			}
			if (btn_selector_woman.isChecked()) {
				btn_selector_woman.setChecked(false);
				sex="";
			} else {
				sex="0";
				btn_selector_woman.setChecked(true);
			}
			break;
		case R.id.btn_address_commit:// 确认
			String address = et_add_address.getText() + "";// 大门号
			String doorplate = et_add_doorplate.getText() + "";// 门牌号
			String contactMan = et_add_name.getText() + "";// 联系人
			String phone = et_add_tel.getText() + "";// 手机号
			// The user id comes from the "appinfo" preferences and defaults to "" when absent; it
			// is not checked before sending.
			SharedPreferences sp = getSharedPreferences("appinfo", MODE_PRIVATE);
			String userID = sp.getString("u_id", "");
			// All four text fields and a chosen sex are required; for example, with both sex
			// options unchecked this shows the "complete the information" toast.
			if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(doorplate)
					&& !TextUtils.isEmpty(contactMan)
					&& !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(sex)) {
				// A phone number that fails the check is cleared, so the user must type it again.
				if (!Verify.isMobileNum(phone)) {
					ToastUtils.showToast(this, "请输入正确的手机号", 100);
					et_add_tel.setText("");
				} else {
					addAddress(userID, locationID, address, doorplate,
							contactMan,sex, phone,id);
				}
			} else {
				ToastUtils.showToast(this, "请完善相关信息", 100);
			}
			break;
		}
	}

	private void showdialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// The flag is cleared after show() so the soft keyboard can appear over the dialog window.
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		// The dialog's own window is given the selector layout and placed full width at the
		// bottom, sliding in with the bottom animation.
		window.setContentView(R.layout.layout_selector_address);
		// 让对话框显示底端，并设置动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		// 对话框宽高
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		WheelView wv_selector_address = (WheelView) window
				.findViewById(R.id.wv_selector_address);
		wv_selector_address.setSeletion(0);
		wv_selector_address.setItems(area);
		wv_selector_address
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						if (arealist.size() > 0) {
							// The wheel's selectedIndex is treated as one-based here: selecting
							// the first area with selectedIndex 1 reads arealist.get(0) and stores
							// its id.
							locationID =arealist.get(selectedIndex-1).getId();
							tv_appendaddress_quyu.setText(item);
						}
					}
				});
	}

	/*
	 * 获取区域信息
	 */
	private void getArea(String cityName) {
		// Only arealist is cleared because getArea runs only while area is empty, so after a
		// non-empty reply both lists hold the same entries in the same order.
		arealist.clear();
		startLoading();
		HttpConnectUtil
		.sendPost(
				"https://203.0.113.1:8080/fwdj/location/findAreaListByCityNameAPP.app",
				new String[] {"cityName" },
				new String[] {cityName},
				new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						// Each callback only posts a message, so the parsing and UI updates run on
						// the thread that created the handler, the main thread here.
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
	 * Serves both requests: every message first stops the loading indicator that startLoading
	 * began.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(result)) {
						// The reply must be a JSON array of objects with "area" and "id" strings;
						// a malformed reply is only logged and no dialog appears.
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							AddressBean bean = new AddressBean();
							JSONObject job = array.getJSONObject(i);
							bean.setName(job.getString("area"));
							bean.setId(job.getString("id"));
							area.add(job.getString("area"));
							arealist.add(bean);
						}
						// An empty reply skips the dialog and leaves area empty, so the next tap
						// on the area field fetches again.
						showdialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(EditAddressActivity.this, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(EditAddressActivity.this, "网络异常", 100);
				break;
			case CODE_COMMET_OK:// 确认点击
				String commit = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(commit)) {
						JSONObject job = new JSONObject(commit);
						// A reply without a boolean "state" throws JSONException and shows the
						// access error toast instead.
						boolean state = job.getBoolean("state");
						if (state) {
							ToastUtils.showToast(EditAddressActivity.this, "修改成功", 100);
							// Result code 1 tells the calling screen that the address changed
							// before this screen closes.
							setResult(1);
							finish();
						} else {
							ToastUtils.showToast(EditAddressActivity.this, "修改失败", 100);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(EditAddressActivity.this, "访问异常", 100);
				}
				break;
			}
		}
	};
	/**
	 * A constant-initialised final field, so it can serve as a case label above; it must stay
	 * distinct from the Constants codes in the same switch.
	 */
	private final int CODE_COMMET_OK = 10;
	
	/**
	 * The request sends the edited fields plus id, the entry being changed; names and values are
	 * paired by position in the two arrays.
	 */
	private void addAddress(String userID, String locationID,
			String address,String doorplate,String contactMan,String sex,String phone,String id) {
		startLoading();
		HttpConnectUtil
		.sendPost(
				"https://203.0.113.1:8080/fwdj/often/changeOftenApp.app",
				new String[] { "userID", "locationID", "address","doorplate","contactMan","sex","phone","id"},
				new String[] { userID, locationID, address,doorplate,contactMan,sex,phone,id},
				new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_COMMET_OK;
						msg.obj = result;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						// Failures reuse the area request's message codes, so the user sees the
						// same error toasts for both calls.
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
