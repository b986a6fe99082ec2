/*
 * Shows the details of one home-service item and hands it on for ordering. initData reads the
 * title and topID extras and a stored location id, then getServerDetails posts them to the server.
 * The HTTP callbacks pass each outcome to handler as a Message. On success, handler fills the
 * views and appends a ListBean whose id, unit and quantity are chosen by matching the title.
 * handler writes list and c_money, which onClick later reads to forward the order to
 * ConfirmOderActivity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.LoginActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.CircleImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家政服务详情
 */
public class HomeServerDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private BaseTitleBar title_bar;
	private Button btn_serverDetails_order;
	/**
	 * Drives both the displayed title and, in handler, which id, unit label and quantity rules the
	 * bean gets.
	 */
	private String title = "";

	private ScrollView layout_homesever_details;
	private ImageView iv_homeserver_details_pic;
	private CircleImageView iv_homeserver_icon;
	private TextView tv_homeserver_details_cn;
	private TextView tv_homeserver_details_en;
	private TextView tv_homeserver_details_fuwu;
	private TextView tv_homeserver_details_yewu;
	private TextView tv_homeserver_details_tishi;
	private TextView tv_homeserver_details_biaozhun;
	private TextView tv_homeserver_details_unit;
	private TextView tv_homeserver_details_up;
	/**
	 * The appinfo preferences; onClick treats an empty u_id there as not logged in.
	 */
	private SharedPreferences sp;
	private String topID = "";
	/**
	 * The c_id from the address preferences, sent as locationId; it is empty when none is stored.
	 */
	private String locationId = "";
	/**
	 * The amount sent as count: the parsed price, multiplied by the quantity for per-area titles;
	 * it stays 0 until a response is parsed.
	 */
	private float c_money = 0;
	/**
	 * Stays empty until a successful response is parsed; onClick refuses to order while it is
	 * empty.
	 */
	private ArrayList<ListBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_homeserver_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		list = new ArrayList<ListBean>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		btn_serverDetails_order = (Button) findViewById(R.id.btn_serverDetails_order);

		iv_homeserver_details_pic = (ImageView) findViewById(R.id.iv_homeserver_details_pic);
		iv_homeserver_icon = (CircleImageView) findViewById(R.id.iv_homeserver_icon);

		tv_homeserver_details_yewu = (TextView) findViewById(R.id.tv_homeserver_details_yewu);
		tv_homeserver_details_fuwu = (TextView) findViewById(R.id.tv_homeserver_details_fuwu);
		tv_homeserver_details_tishi = (TextView) findViewById(R.id.tv_homeserver_details_tishi);
		tv_homeserver_details_biaozhun = (TextView) findViewById(R.id.tv_homeserver_details_biaozhun);
		tv_homeserver_details_cn = (TextView) findViewById(R.id.tv_homeserver_details_cn);
		tv_homeserver_details_en = (TextView) findViewById(R.id.tv_homeserver_details_en);
		tv_homeserver_details_unit = (TextView) findViewById(R.id.tv_homeserver_details_unit);
		tv_homeserver_details_up = (TextView) findViewById(R.id.tv_homeserver_details_up);
		layout_homesever_details = (ScrollView) findViewById(R.id.layout_homesever_details);

		sp = getSharedPreferences("appinfo", Context.MODE_PRIVATE);
	}

	@Override
	public void initData() {
		// Either extra may be null when absent; the constant-first equals checks below then simply
		// match no case.
		title = getIntent().getStringExtra("title");// 头部
		topID = getIntent().getStringExtra("topID");
		title_bar.setTitle(title);// 标题
		setImmerseLayout(title_bar.layout_title);// 沉浸
		// For this title handler adds a bean with no id, name or price, so hiding the button keeps
		// that bean from reaching ConfirmOderActivity.
		if ("开锁".equals(title)) {
			btn_serverDetails_order.setVisibility(View.GONE);
		}

		locationId = getSharedPreferences("address", Context.MODE_PRIVATE)
				.getString("c_id", "");
		getServerDetails();

	}

	@Override
	public void addListener() {
		btn_serverDetails_order.setOnClickListener(this);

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
		case R.id.btn_serverDetails_order:
			// Login is checked before the list, so a user without a u_id goes to LoginActivity
			// even when the details have loaded.
			String u_id = sp.getString("u_id", "");
			if ("".equals(u_id)) {
				ToastUtils.showToast(this, "请先登录", 100);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// list is filled only on handler's success path, so a failed or still-running
				// request shows the no-service toast.
				if (list.size() <= 0) {
					ToastUtils.showToast(this, "暂无服务", 100);
					return;
				}
				Intent intent = new Intent(this, ConfirmOderActivity.class);
				Bundle bundle = new Bundle();
				// count carries c_money; for example, a price of 5.0 with quantity 120 sends
				// 600.0.
				bundle.putSerializable("list", list);
				bundle.putString("type", "JZFW");
				bundle.putFloat("count", c_money);
				intent.putExtras(bundle);

				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 获取家政服务详情信息
	 */
	private void getServerDetails() {
		startLoading();
		String path = "https://203.0.113.10:8080/fwdj/homemaking/findHomemakingAllAPP.app";
		// Keys and values are parallel arrays, so topID and locationId must keep the same order in
		// both.
		HttpConnectUtil.sendPost(path, new String[] { "topID", "locationId" },
				new String[] { topID, locationId },
				new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						// Each callback posts a Message rather than touching views, so parsing and
						// view updates run on the thread handler was created on.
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// stopLoading runs for every outcome, matching the startLoading in getServerDetails.
			// CODE_OK carries a response body, CODE_ERROR is a request error and CODE_NONET is no network.
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				// Concatenation turns a null result into the text null, which JSONObject rejects
				// with JSONException, ending in the error toast.
				String json = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(json)) {
						JSONObject job = new JSONObject(json);
						// getString and getDouble throw JSONException on a missing key; every
						// field is read before any view is set, so one absent field skips all view
						// updates and the list add.
						String img = job.getString("img");// 图片
						String name = job.getString("name");// 名字
						String engName = job.getString("engName");// 英文名
						// getDouble plus concatenation gives text such as 35.0, which is shown
						// with the unit and parsed back into c_money below.
						String money = job.getDouble("money") + "";// money
						String chaim = job.getString("chaim");// 内容或数量
						String referral = job.getString("referral");// 业务范围
						String content = job.getString("content");// 服务内容
						String hint = job.getString("hint");// 注意事项
						String standard = job.getString("standard");// 服务保障
						String icon = job.getString("icon");// 头像

						// img and icon are relative paths appended to the server base address.
						ImageLoader.getInstance().displayImage(
								"https://203.0.113.10:8080/fwdj/" + img,
								iv_homeserver_details_pic);
						ImageLoader.getInstance().displayImage(
								"https://203.0.113.10:8080/fwdj/" + icon,
								iv_homeserver_icon);

						tv_homeserver_details_cn.setText(name);
						tv_homeserver_details_en.setText(engName);

						tv_homeserver_details_up.setText(chaim);
						tv_homeserver_details_yewu.setText(referral);
						tv_homeserver_details_fuwu.setText(content);
						tv_homeserver_details_tishi.setText(hint);
						tv_homeserver_details_biaozhun.setText(standard);

						// A title matching no branch below leaves this bean with unset fields, but
						// it is still added to list.
						ListBean listbean = new ListBean();
						c_money = Float.parseFloat(money) ;
						if ("日常保洁".equals(title) || "擦玻璃".equals(title)
								|| "开荒保洁".equals(title)) {
							tv_homeserver_details_unit.setText(money + "/平米");
							if ("日常保洁".equals(title)) {
								listbean.setId("402880e7568cc62a01568cd9763b0000");
							} else if ("擦玻璃".equals(title)) {
								listbean.setId("402880e7568cc62a01568cd9cb780001");
							} else if ("开荒保洁".equals(title)) {
								listbean.setId("402880e956de1d020156de2876ab0000");
							}
							listbean.setName(title);
							listbean.setUnit(c_money);
							listbean.setUnitname("/平米");
							// The quantity is the first digit run in chaim. For example, chaim
							// containing 120 with a price of 5.0 gives num 120 and c_money 600.0;
							// with no digits, c_money stays the unit price.
							if (!TextUtils.isEmpty(chaim)) {
								// 没有数字时按 1 计
								String number = getNumbers(chaim);
								listbean.setNum(TextUtils.isEmpty(number) ? 1 : Integer.parseInt(number));
								c_money = c_money * listbean.getNum();
							} else {
								listbean.setNum(1);
							}

						} else if ("厨房保洁".equals(title) ||"卫生间保洁".equals(title)) {
							tv_homeserver_details_unit.setText(money + "/间");
							// Per-room titles, like the per-visit and per-drain ones below, hide
							// the chaim view and fix the quantity at 1, so c_money stays the unit
							// price.
							tv_homeserver_details_up.setVisibility(View.INVISIBLE);

							if("厨房保洁".equals(title)){
								listbean.setId("402880e7568cc62a01568cda1a610002");
							}else{
								listbean.setId("402880e7568cc62a01568cdafdef0003");
							}
							listbean.setName(title);
							listbean.setUnit(c_money);
							listbean.setUnitname("/间");
							listbean.setNum(1);
							
						} else {
							if ("杀虫".equals(title)) {
								tv_homeserver_details_unit.setText(money + "/次");
								listbean.setId("402880e7568cc62a01568cdb8ab80004");
								listbean.setName(title);
								listbean.setUnit(c_money);
								listbean.setUnitname("/次");
								listbean.setNum(1);
								tv_homeserver_details_up.setVisibility(View.INVISIBLE);
							} else if ("管道疏通".equals(title)) {
								tv_homeserver_details_unit.setText(money + "/眼");
								listbean.setId("402880e7568cc62a01568cdc07870005");
								listbean.setName(title);
								listbean.setUnit(c_money);
								listbean.setUnitname("/眼");
								listbean.setNum(1);
								tv_homeserver_details_up.setVisibility(View.INVISIBLE);
							} else if ("开锁".equals(title)) {
								// This branch only sets the starting-price text; the bean gets no
								// id, name, unit or quantity.
								tv_homeserver_details_unit.setText(money + "元起");
								tv_homeserver_details_up.setVisibility(View.INVISIBLE);
							}
						}
						// One bean is appended per parsed response.
						list.add(listbean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(HomeServerDetailsActivity.this, "获取异常", 100);
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(HomeServerDetailsActivity.this, "获取异常",
						100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(HomeServerDetailsActivity.this, "网络异常",
						100);
				break;
			}
		}
	};

	/**
	 * 截取数字
	 * 
	 * @param content
	 * @return
	 */
	public String getNumbers(String content) {
		// \d matches ASCII digits, so find returns the first run, e.g. a12b34 gives 12. A run like
		// 007 is returned as is and later parses to 7.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		}
		// The caller maps this empty result to a quantity of 1.
		return "";
	}
}
