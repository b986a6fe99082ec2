/*
 * Lets the user pick a recharge amount and passes it, with its rebate, to RechargActivity. On
 * start, getMoney posts a request for the recharge options. Its callbacks only forward a message
 * code to handler, which stops the loading indicator, parses the JSON array into jjlist, labels up
 * to five preset tiles and preselects the first option. Tile taps copy one option into the shared
 * money and rebate fields, and the recharge button reads them. The shown balance comes from the
 * "appinfo" preferences and is read again on every resume.
 */
package com.zalsatra.wash.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.JJBean;
import com.zalsatra.wash.info.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMybalanceActivity extends BaseActivity implements View.OnClickListener {
	private BaseTitleBar title_bar;
	private EditText et_recharg_money;
	private TextView tv_balance_money;
	private CheckedTextView btn_balance_money_1, btn_balance_money_2,
			btn_balance_money_3, btn_balance_money_4, btn_balance_money_5,
			btn_balance_money_6;
	private Button btn_personal_recharg;
	/**
	 * Amount of the pending recharge, as the server sent it or the user typed it. It is null until
	 * the options load or a tile is tapped, and it is sent unchanged as the "money" extra.
	 */
	private String money;
	/**
	 * Rebate paired with money: the chosen option's value, or "0" for a typed amount.
	 */
	private String rebate;
	/**
	 * Options in server order. Entry i backs tile i+1, so a tile tap must check the size before
	 * indexing.
	 */
	private ArrayList<JJBean> jjlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pan mode shifts the window instead of resizing it, which keeps the focused amount field
		// visible above the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.personal_activty_balance);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		jjlist = new ArrayList<>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		et_recharg_money = (EditText) findViewById(R.id.et_recharg_money);
		tv_balance_money = (TextView) findViewById(R.id.tv_balance_money);
		btn_personal_recharg = (Button) findViewById(R.id.btn_personal_recharg);
		btn_balance_money_1 = (CheckedTextView) findViewById(R.id.btn_balance_money_1);
		btn_balance_money_2 = (CheckedTextView) findViewById(R.id.btn_balance_money_2);
		btn_balance_money_3 = (CheckedTextView) findViewById(R.id.btn_balance_money_3);
		btn_balance_money_4 = (CheckedTextView) findViewById(R.id.btn_balance_money_4);
		btn_balance_money_5 = (CheckedTextView) findViewById(R.id.btn_balance_money_5);
		btn_balance_money_6 = (CheckedTextView) findViewById(R.id.btn_balance_money_6);
	}

	@Override
	public void initData() {
		title_bar.setTitle("余额");
		setImmerseLayout(title_bar.layout_title);
		getMoney();
	}

	@Override
	public void addListener() {
		btn_balance_money_1.setOnClickListener(this);
		btn_balance_money_2.setOnClickListener(this);
		btn_balance_money_3.setOnClickListener(this);
		btn_balance_money_4.setOnClickListener(this);
		btn_balance_money_5.setOnClickListener(this);
		btn_balance_money_6.setOnClickListener(this);
		btn_personal_recharg.setOnClickListener(this);
		title_bar
				.setLeftLayoutClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		// Read on every resume rather than once in initData, so a balance written to the
		// preferences while another screen was in front shows on return. A missing key shows 0.
		SharedPreferences sp = getSharedPreferences("appinfo", MODE_PRIVATE);
		tv_balance_money.setText(sp.getString("u_bi", "0") + "元");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_balance_money_1:
			// A tile with no option behind it ignores the tap and keeps the earlier selection.
			// With three options loaded, tapping tile 4 changes nothing.
			if (jjlist.size() >= 1) {
				clearSelect();
				btn_balance_money_1.setChecked(true);
				money = jjlist.get(0).getParameter();
				rebate = jjlist.get(0).getValue();
			}
			break;
		case R.id.btn_balance_money_2:
			if (jjlist.size() >= 2) {
				clearSelect();
				btn_balance_money_2.setChecked(true);
				money = jjlist.get(1).getParameter();
				rebate = jjlist.get(1).getValue();
			}
			break;
		case R.id.btn_balance_money_3:
			if (jjlist.size() >= 3) {
				clearSelect();
				btn_balance_money_3.setChecked(true);
				money = jjlist.get(2).getParameter();
				rebate = jjlist.get(2).getValue();
			}
			break;
		case R.id.btn_balance_money_4:
			if (jjlist.size() >= 4) {
				clearSelect();
				btn_balance_money_4.setChecked(true);
				money = jjlist.get(3).getParameter();
				rebate = jjlist.get(3).getValue();
			}
			break;
		case R.id.btn_balance_money_5:
			if (jjlist.size() >= 5) {
				clearSelect();
				btn_balance_money_5.setChecked(true);
				money = jjlist.get(4).getParameter();
				rebate = jjlist.get(4).getValue();
			}
			break;
		case R.id.btn_balance_money_6:
			// Tile 6 only reveals the amount field. Money and rebate keep the last preset, so if
			// nothing is typed, the recharge button sends that preset.
			clearSelect();
			btn_balance_money_6.setChecked(true);
			et_recharg_money.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_personal_recharg:
			// A typed amount overrides any preset and carries no rebate. clearSelect empties the
			// field whenever a preset is picked, so text here can only come from the tile 6 path.
			if (!"".equals(et_recharg_money.getText() + "")) {
				money = et_recharg_money.getText() + "";
				rebate = "0";
			}
			// Covers the case where no option has loaded and no tile was tapped, so money is still
			// null.
			if (TextUtils.isEmpty(money)) {
				ToastUtils.showToast(this, "充值金额不能为空", 100);
				return;
			}
			Intent intent = new Intent(this, RechargActivity.class);
			intent.putExtra("money", money);
			intent.putExtra("rebate", rebate);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Unchecks all six tiles and hides and empties the amount field, so a stale typed amount
	 * cannot override the next preset at recharge time. Every tile tap calls this before checking
	 * its own tile.
	 */
	private void clearSelect() {
		btn_balance_money_1.setChecked(false);
		btn_balance_money_2.setChecked(false);
		btn_balance_money_3.setChecked(false);
		btn_balance_money_4.setChecked(false);
		btn_balance_money_5.setChecked(false);
		btn_balance_money_6.setChecked(false);
		et_recharg_money.setVisibility(View.GONE);
		et_recharg_money.setText("");
	}

	private void getMoney() {
		// Emptied before each fetch so a repeated call does not append a second copy of the
		// options.
		jjlist.clear();
		startLoading();
		// The callbacks only post CODE_OK (result), CODE_ERROR (error) and CODE_NONET (no network). All view
		// work happens in the handler.
		HttpConnectUtil.sendPost("https://203.0.113.1:8080/fwdj"
				+ "/code/findCodeAllByTypeApp.app", new String[] { "type" },
				new String[] { "充值" }, new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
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
	 * Created with the activity, so handleMessage runs on the main thread and may touch views,
	 * whichever thread the network callbacks use.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Stopped before the switch, so the indicator closes for every message code, matching
			// the single startLoading in getMoney.
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK: {
				String str = msg.obj + "";
				JSONArray jsonArray;
				try {
					// An empty body parses nothing: the list stays empty, the tiles keep their
					// layout text and money stays as it was.
					if (!TextUtils.isEmpty(str)) {
						jsonArray = new JSONArray(str);
						for (int i = 0; i < jsonArray.length(); i++) {
							JJBean jjbean = new JJBean();
							JSONObject job = jsonArray.getJSONObject(i);
							// getString throws if a key is missing. That ends parsing: the list is
							// emptied, no tile is labelled and no default is chosen.
							jjbean.setId(job.getString("id"));
							jjbean.setValue(job.getString("value"));
							jjbean.setParameter(job.getString("parameter"));
							jjlist.add(jjbean);
						}
						// Labels as many tiles as there are options, up to five, and preselects
						// option 0 into money and rebate without checking tile 1. With two
						// options, tiles 1 and 2 show parameter and value, while tiles 3 to 5 keep
						// their layout text.
						switch (jjlist.size()) {
						case 0:
							// no recharge options returned
							break;
						case 1:
							btn_balance_money_1.setText("充" + jjlist.get(0).getParameter() + "返"
									+ jjlist.get(0).getValue());
							money = jjlist.get(0).getParameter();
							rebate = jjlist.get(0).getValue();
							break;
						case 2:
							btn_balance_money_1.setText("充" + jjlist.get(0).getParameter() + "返"
									+ jjlist.get(0).getValue());
							btn_balance_money_2.setText("充" + jjlist.get(1).getParameter() + "返"
									+ jjlist.get(1).getValue());
							money = jjlist.get(0).getParameter();
							rebate = jjlist.get(0).getValue();
							break;
						case 3:
							btn_balance_money_1.setText("充" + jjlist.get(0).getParameter() + "返"
									+ jjlist.get(0).getValue());
							btn_balance_money_2.setText("充" + jjlist.get(1).getParameter() + "返"
									+ jjlist.get(1).getValue());
							btn_balance_money_3.setText("充" + jjlist.get(2).getParameter() + "返"
									+ jjlist.get(2).getValue());
							money = jjlist.get(0).getParameter();
							rebate = jjlist.get(0).getValue();
							break;
						case 4:
							btn_balance_money_1.setText("充" + jjlist.get(0).getParameter() + "返"
									+ jjlist.get(0).getValue());
							btn_balance_money_2.setText("充" + jjlist.get(1).getParameter() + "返"
									+ jjlist.get(1).getValue());
							btn_balance_money_3.setText("充" + jjlist.get(2).getParameter() + "返"
									+ jjlist.get(2).getValue());
							btn_balance_money_4.setText("充" + jjlist.get(3).getParameter() + "返"
									+ jjlist.get(3).getValue());
							money = jjlist.get(0).getParameter();
							rebate = jjlist.get(0).getValue();
							break;
						// Five or more options label five tiles. Entries past index 4 stay in
						// jjlist, but no tile reaches them.
						default:
							btn_balance_money_1.setText("充" + jjlist.get(0).getParameter() + "返"
									+ jjlist.get(0).getValue());
							btn_balance_money_2.setText("充" + jjlist.get(1).getParameter() + "返"
									+ jjlist.get(1).getValue());
							btn_balance_money_3.setText("充" + jjlist.get(2).getParameter() + "返"
									+ jjlist.get(2).getValue());
							btn_balance_money_4.setText("充" + jjlist.get(3).getParameter() + "返"
									+ jjlist.get(3).getValue());
							btn_balance_money_5.setText("充" + jjlist.get(4).getParameter() + "返"
									+ jjlist.get(4).getValue());
							money = jjlist.get(0).getParameter();
							rebate = jjlist.get(0).getValue();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					jjlist.clear();
					ToastUtils.showToast(PersonalMybalanceActivity.this, "获取异常", 100);
				}
			}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(PersonalMybalanceActivity.this, "访问异常",
						100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(PersonalMybalanceActivity.this, "网络异常",
						100);
				break;
			}
		};
	};
}
