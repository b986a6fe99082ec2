/*
 * Confirms an order before payment. It shows the items and total passed in by intent, the saved
 * address, a service time picked on another screen and, for one service type, a list of urgent
 * surcharges fetched from a server. The address is read from the "address" SharedPreferences on
 * resume and again after the address picker returns. The time comes back through onActivityResult.
 * The static count holds the running total, and money remembers the surcharge currently added so
 * that switching options can subtract it. On commit the fields are checked and forwarded as extras
 * to the payment screen, while the surcharge request's reply is posted through handler, which
 * parses it and binds the list.
 */
package com.zalsatra.wash.homeserver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.HttpConnectUtil.HttpCallbackListener;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.JJBean;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.list.OrderTimeActivity;
import com.zalsatra.wash.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOderActivity extends BaseActivity implements
		OnClickListener {
	private BaseTitleBar title_bar;
	private Button btn_order_commit;
	private MyListView lv_order_list;
	private EditText et_confirmorder_remark;
	private RelativeLayout layout_no_selectaddress; // 没有选择收货地址
	private LinearLayout layout_selectoraddress;
	private TextView tv_confirmorder_name, tv_confirmorder_tel,
			tv_confirmorder_address;
	private TextView btn_order_time, btn_list_details;
	private MyListView lv_confirm_jiaji;
	private LinearLayout layout_jjfw;
	private ArrayList<ListBean> list;
	/**
	 * Running order total shared through a static field, so it outlives this instance; onDestroy
	 * resets it to 0.
	 */
	public static float count;
	private ArrayList<JJBean> jjlist;
	private JJadpter adJadpter;
	private TextView tv_confirmorder_money;
	// 备注信息-------
	private String remark;
	// 总价格
	private String indentMoney;
	// 加急ID
	private String urgentID;
	// 地址id
	private String oftenId;
	// 选择时间
	private String serveTime;
	// 立即预约传值
	private String realMoney, serveName, persons, jiajimoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ADJUST_PAN pans the window instead of resizing it, so the focused remark field stays
		// visible above the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.main_activity_confirmorder);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initView() {
		list = new ArrayList<ListBean>();
		jjlist = new ArrayList<JJBean>();

		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		btn_order_commit = (Button) findViewById(R.id.btn_order_commit);
		lv_order_list = (MyListView) findViewById(R.id.lv_order_list);

		tv_confirmorder_money = (TextView) findViewById(R.id.tv_confirmorder_money);

		layout_no_selectaddress = (RelativeLayout) findViewById(R.id.layout_no_selectaddress);
		layout_selectoraddress = (LinearLayout) findViewById(R.id.layout_selectoraddress);

		btn_order_time = (TextView) findViewById(R.id.btn_order_time);
		btn_list_details = (TextView) findViewById(R.id.btn_list_details);
		layout_jjfw = (LinearLayout) findViewById(R.id.layout_jjfw);

		tv_confirmorder_name = (TextView) findViewById(R.id.tv_confirmorder_name);
		tv_confirmorder_tel = (TextView) findViewById(R.id.tv_confirmorder_tel);
		tv_confirmorder_address = (TextView) findViewById(R.id.tv_confirmorder_address);

		lv_confirm_jiaji = (MyListView) findViewById(R.id.lv_confirm_jiaji);

		et_confirmorder_remark = (EditText) findViewById(R.id.et_confirmorder_remark);

	}

	@Override
	public void initData() {
		title_bar.setTitle("立即预约");
		setImmerseLayout(title_bar.layout_title);
		// getExtras() must be non-null, because both the item list and the total are read from it.
		list = (ArrayList<ListBean>) getIntent().getExtras().getSerializable(
				"list");
		count = getIntent().getExtras().getFloat("count");

		String type = getIntent().getStringExtra("type");

		// The initial total shows the raw float, so 30 shows "¥30.0", while surcharge taps later
		// reformat it with two decimals.
		tv_confirmorder_money.setText("¥" + count);
		ConfirmListAdapter adapter = new ConfirmListAdapter(this, list, type);
		adapter.setTextView(tv_confirmorder_money);
		lv_order_list.setAdapter(adapter);

		// Only type "JJXY" shows the urgent section and fetches its options; for other types
		// urgentID and jiajimoney stay null when forwarded.
		if (!"JJXY".equals(type)) {
			layout_jjfw.setVisibility(View.GONE);
		} else {
			getGj();
		}
		serveName = type;
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("address",
				Context.MODE_PRIVATE);
		String address_id = sp.getString("id", "");
		String address_name = sp.getString("name", "");
		String address_tel = sp.getString("tel", "");
		String address = sp.getString("address", "");

		// An empty id means no address was chosen; oftenId then becomes "", which the commit check
		// rejects.
		if (!"".equals(address_id)) {
			tv_confirmorder_name.setText(address_name);
			tv_confirmorder_tel.setText(address_tel);
			tv_confirmorder_address.setText(address);
			layout_no_selectaddress.setVisibility(View.GONE);
			layout_selectoraddress.setVisibility(View.VISIBLE);
		} else {
			layout_no_selectaddress.setVisibility(View.VISIBLE);
			layout_selectoraddress.setVisibility(View.GONE);
		}
		oftenId = address_id;
		super.onResume();
	}

	@Override
	public void addListener() {
		layout_selectoraddress.setOnClickListener(this);
		layout_no_selectaddress.setOnClickListener(this);
		btn_order_commit.setOnClickListener(this);
		btn_order_time.setOnClickListener(this);
		btn_list_details.setOnClickListener(this);

		title_bar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		lv_confirm_jiaji.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// Toggles one surcharge and keeps the total consistent. Starting at 30 and picking
				// 5 gives 30 - 0 + 5 = 35 with money 5. Picking 8 next gives 35 - 5 + 8 = 38 with
				// money 8. Tapping 8 again gives 38 - 8 = 30 with money 0. Each value must parse
				// as a float.
				if (jjlist.get(position).isCheak()) {
					adJadpter.setClear();
					jjlist.get(position).setCheak(false);
					count -= Float.parseFloat(jjlist.get(position).getValue());
					tv_confirmorder_money.setText("¥"
							+ String.format("%.2f", count));
					money = 0;
					urgentID = "";
					jiajimoney = "";
				} else {
					// Removes the previously added surcharge before adding the new one, since
					// setClear leaves only one option checked.
					count = count - money;
					adJadpter.setClear();
					jjlist.get(position).setCheak(true);
					count += Float.parseFloat(jjlist.get(position).getValue());
					tv_confirmorder_money.setText("¥"
							+ String.format("%.2f", count));
					money = Float.parseFloat(jjlist.get(position).getValue());
					urgentID = jjlist.get(position).getId();
					jiajimoney = jjlist.get(position).getValue();
				}
				// The adapter shares jjlist, so the flag changes above show once it redraws.
				adJadpter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_no_selectaddress:
		case R.id.layout_selectoraddress:

			Intent intent5 = new Intent(this, SelectAddressActivity.class);
			intent5.putExtra("ischeak", true);
			startActivityForResult(intent5, 1);

			break;

		case R.id.btn_list_details:
			// Toggles the item details; the slide-in animation runs only when the list is being
			// shown.
			if (lv_order_list.getVisibility() == View.VISIBLE) {
				lv_order_list.setVisibility(View.GONE);
			} else {
				lv_order_list.setVisibility(View.VISIBLE);
				lv_order_list.setAnimation(moveToViewLocation());
			}
			break;
		case R.id.btn_order_time:

			Intent intent = new Intent(this, OrderTimeActivity.class);
			startActivityForResult(intent, 2);

			break;

		case R.id.btn_order_commit:
			// A total of zero or less blocks the order before any other field is checked.
			if (count <= 0) {
				ToastUtils.showToast(this, "商品数量不能为空", 100);
				return;
			}

			remark = et_confirmorder_remark.getText() + "";
			// Float-to-string concatenation, so a total of 35 is sent as "35.0".
			indentMoney = count + "";
			realMoney = count + "";
			Gson gson = new Gson();
			// Gson turns an empty list into "[]", not an empty string, so the later size check is
			// what catches an empty selection.
			persons = gson.toJson(list);

			if (TextUtils.isEmpty(oftenId) || TextUtils.isEmpty(serveTime)
					|| TextUtils.isEmpty(persons)) {
				ToastUtils.showToast(this, "请完善相关信息", 100);
				return;
			}
			if (list.size() <= 0) {
				ToastUtils.showToast(this, "请选择需要的服务", 100);
				return;
			}
			Intent intent2 = new Intent(this, OrderPayActivity.class);
			intent2.putExtra("urgentID", urgentID);
			intent2.putExtra("oftenId", oftenId);
			intent2.putExtra("serveTime", serveTime);
			intent2.putExtra("remark", remark);
			intent2.putExtra("indentMoney", indentMoney);
			intent2.putExtra("realMoney", realMoney);
			intent2.putExtra("serveName", serveName);
			intent2.putExtra("persons", persons);
			intent2.putExtra("jiajimoney", jiajimoney);

			startActivity(intent2);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes match request codes: 1 is the address picker and 2 is the time picker. The
		// address is re-read from SharedPreferences rather than from the returned Intent.
		if (requestCode == 1 && resultCode == 1) {
			SharedPreferences sp = getSharedPreferences("address",
					Context.MODE_PRIVATE);
			String address_id = sp.getString("id", "");
			String address_name = sp.getString("name", "");
			String address_tel = sp.getString("tel", "");
			String address = sp.getString("address", "");

			if (!"".equals(address_id)) {
				tv_confirmorder_name.setText(address_name);
				tv_confirmorder_tel.setText(address_tel);
				tv_confirmorder_address.setText(address);
				layout_no_selectaddress.setVisibility(View.GONE);
				layout_selectoraddress.setVisibility(View.VISIBLE);
			} else {
				layout_no_selectaddress.setVisibility(View.VISIBLE);
				layout_selectoraddress.setVisibility(View.GONE);
			}
			oftenId = address_id;
		} else if (requestCode == 2 && resultCode == 2) {
			// Assumes data is non-null whenever the time picker returns code 2.
			String week = data.getStringExtra("week");
			String date = data.getStringExtra("date");
			String time = data.getStringExtra("time");
			btn_order_time.setText(date + " (" + week + ") " + time);
			// The displayed text includes the weekday, but the value sent on uses only date and
			// time.
			serveTime = date + " " + time;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row adapter over the same JJBean list the activity edits; each row's check mark mirrors the
	 * bean's flag.
	 */
	class JJadpter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<JJBean> jjList;
		private int p = -1;

		public JJadpter(Context context, ArrayList<JJBean> jjList) {
			this.jjList = jjList;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return jjList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView.
			View view = inflater.inflate(R.layout.item_layout_jiaji, null);

			CheckedTextView tv_choice_jiaji = (CheckedTextView) view
					.findViewById(R.id.tv_choice_jiaji);
			TextView tv_jiaji_money = (TextView) view
					.findViewById(R.id.tv_jiaji_money);

			tv_choice_jiaji.setText(jjList.get(position).getParameter());
			tv_jiaji_money
					.setText(jjList.get(position).getValue() + "" + "元");

			// The checked state is driven entirely by the bean, so toggling happens in the
			// activity's item listener.
			tv_choice_jiaji.setChecked(jjList.get(position).isCheak());

			return view;
		}

		public void setPosition(int p) {
			this.p = p;
		}

		/**
		 * Unchecks every option, so after the listener sets one, at most one is checked.
		 */
		public void setClear() {
			for (int i = 0; i < jjList.size(); i++) {
				jjList.get(i).setCheak(false);
			}
		}
	}

	public TranslateAnimation moveToViewBottom() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}

	/**
	 * Slides the view up from one of its own heights below its place to its place over 500 ms.
	 */
	public TranslateAnimation moveToViewLocation() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}

	private void getGj() {
		// Clears first so that repeated fetches do not duplicate options.
		jjlist.clear();
		// The loading indicator is stopped in handler for every reply kind: success, error or no
		// network.
		startLoading();
		String url = "https://203.0.113.10:8080/fwdj/code/findCodeAllByTypeApp.app";
		String[] keys = new String[] { "type" };
		String[] values = new String[] { "加急" };
		// 发送请求
		HttpConnectUtil.sendPost(url, keys, values,
				new HttpCallbackListener() {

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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Stops loading before dispatching, whatever the outcome.
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(result)) {
						// Expects a JSON array of objects with "id", "value" and "parameter". A
						// missing key throws and is caught, leaving any beans already added in
						// jjlist but no adapter set.
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JJBean bean = new JJBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							bean.setId(jsonObject.getString("id"));
							bean.setValue(jsonObject.getString("value"));
							bean.setParameter(jsonObject
									.getString("parameter"));
							jjlist.add(bean);
						}
						// adJadpter stays null until here; rows, and so item clicks, exist only
						// after it is set.
						adJadpter = new JJadpter(ConfirmOderActivity.this,
								jjlist);
						lv_confirm_jiaji.setAdapter(adJadpter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case Constants.CODE_ERROR:
				ToastUtils.showToast(ConfirmOderActivity.this, "访问异常",
						100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(ConfirmOderActivity.this, "网络异常",
						100);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Surcharge amount currently included in count; it is 0 when none is selected.
	 */
	float money;

	@Override
	protected void onDestroy() {
		// count is static, so it is zeroed here so the next screen instance does not inherit this
		// total.
		count = 0;
		super.onDestroy();
	}

}
