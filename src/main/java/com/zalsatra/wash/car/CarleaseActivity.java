/*
 * Runs the car-rental screen: a banner carousel, a category list and a car list come from two POST
 * requests whose callbacks post messages to `handler`, which parses the JSON and refreshes the
 * adapters. Cart state lives in `cartList` plus the static `num` and `count`, which are kept in
 * step by "com.car.info" broadcasts received by the inner `Receiver`. The cart opens as a bottom
 * dialog built in `showdialog`, and both the dialog and the main order button send a logged-in
 * user to order confirmation with the cart. `regReceiver` must run before any broadcast is
 * expected, and `onDestroy` unregisters it and zeroes the statics.
 */
package com.zalsatra.wash.car;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.MyApplication;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.BannerDetailsActivity;
import com.zalsatra.wash.LoginActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.BannerBean;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.bean.TypeBean;
import com.zalsatra.wash.clear.ShopListtypeAdapter;
import com.zalsatra.wash.homeserver.ConfirmOderActivity;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.BadgeView;
import com.zalsatra.wash.view.ImageCycleView;
import com.zalsatra.wash.xListview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarleaseActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Static cart item count and total price, shared with other code through the broadcast;
	 * `onDestroy` zeroes them so a new instance starts with an empty total.
	 */
	public static int num = 0;
	public static float count = 0;
	private ImageCycleView iv_car_loop;
	/**
	 * Filled in step with `bannerurl`, so a carousel click position indexes straight into this
	 * list.
	 */
	private ArrayList<BannerBean> bannerlist;
	private ArrayList<String> bannerurl;
	private BaseTitleBar title_bar;
	private XListView lv_car_list;
	private ListView lv_car_list_type;
	private RelativeLayout btn_shop_cart;
	private Button btn_goto_order;
	private TextView tv_car_total_money;
	private BadgeView bv_car_badgeview, bv_car_badgeview_2;
	private Receiver receiver;
	private CarListAdapter carListAdapter;
	/**
	 * `carlist` holds the cars shown for the selected category, and `cartList` holds the chosen
	 * cars that go to order confirmation.
	 */
	private ArrayList<ListBean> carlist, cartList;
	private ArrayList<TypeBean> typelist;
	private SharedPreferences sp;
	private TextView tv_total_money;
	// 分页加载
	private int pageCurrent = 1;// 记录当前页码
	private int pageSize = 30;// 每页数据条数
	private Handler mHandler;
	/**
	 * Set while a pull-to-refresh request is pending; `handleMessage` clears it when any reply
	 * arrives, so overlapping refreshes are skipped.
	 */
	private boolean isReash;
	/**
	 * Once set, `onLoadMore` no longer advances `pageCurrent`.
	 */
	private boolean isAddMore;
	/**
	 * Message code for the car-list reply, handled in the same switch as the `Constants` codes.
	 */
	private final int CODE_LIST_OK = 10;// 获取商品列表
	private ShopListtypeAdapter cartypeAdapter;
	/**
	 * Empty until a category is tapped, so the first request asks with an empty `topID`.
	 */
	private String topID = "";
	private String locationId = "";
	private int postion;
	private boolean isdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and broadcast receiver are set up before the base class `onCreate` runs.
		setContentView(R.layout.main_activity_carlease);
		regReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		bannerlist = new ArrayList<BannerBean>();
		bannerurl = new ArrayList<String>();
		carlist = new ArrayList<ListBean>();
		cartList = new ArrayList<ListBean>();
		typelist = new ArrayList<TypeBean>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		iv_car_loop = (ImageCycleView) findViewById(R.id.iv_car_loop);
		lv_car_list_type = (ListView) findViewById(R.id.lv_car_list_type);
		lv_car_list = (XListView) findViewById(R.id.lv_car_list);
		btn_shop_cart = (RelativeLayout) findViewById(R.id.btn_shop_cart);
		btn_goto_order = (Button) findViewById(R.id.btn_goto_order);
		tv_car_total_money = (TextView) findViewById(R.id.tv_car_total_money);
		bv_car_badgeview = (BadgeView) findViewById(R.id.bv_car_badgeview);
		sp = getSharedPreferences("appinfo", Context.MODE_PRIVATE);
	}

	@Override
	public void initData() {
		title_bar.setTitle("汽车租赁");
		
		setImmerseLayout(title_bar.layout_title);
		bv_car_badgeview.setTextSize(11);
		bv_car_badgeview.setText("0");
		cartypeAdapter = new ShopListtypeAdapter(CarleaseActivity.this, typelist);
		lv_car_list_type.setAdapter(cartypeAdapter);
		carListAdapter = new CarListAdapter(CarleaseActivity.this, carlist,
				cartList, btn_shop_cart);
		lv_car_list.setAdapter(carListAdapter);
		mHandler = new Handler();

		// 设置下拉刷新或加载更多
		lv_car_list.setXListViewListener(this);
		lv_car_list.setPullLoadEnable(true);
		getBanner();
		SharedPreferences getID = getSharedPreferences("address",
				Context.MODE_PRIVATE);
		// Location id saved under "c_id" in the "address" preferences, or empty when none is
		// stored.
		locationId = getID.getString("c_id", "");
		getlist(topID, locationId);

	}

	/**
	 * Built on the thread that creates the activity, so the HTTP callbacks hand over results as
	 * messages and all parsing and view updates happen here. The error and no-network codes are
	 * shared by the banner and list requests.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every reply ends the loading indicator and the refresh guard, whatever its code.
			stopLoading();
			isReash = false;
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(result)) {
						// 解析数据
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							BannerBean bean = new BannerBean();
							JSONObject obj = array.getJSONObject(i);
							String details = obj.getString("details");
							String name = obj.getString("name");
							// `showContent` is a relative path, so the server base is prefixed to
							// give `ImageLoader` a full URL.
							String showContent = "https://203.0.113.10:8080/fwdj/"
									+ obj.getString("showContent");
							bean.setDetails(details);
							bean.setName(name);
							bean.setShowContent(showContent);
							bannerlist.add(bean);
							bannerurl.add(showContent);
						}

						// With no banners returned, the carousel falls back to the local
						// placeholder images.
						if (bannerurl.size() > 0)
							iv_car_loop.setImageResources(bannerurl,
									imageCycleViewListener);
						else {
							iv_car_loop.setImageResources(initImg(),
									imageCycleViewListener);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(CarleaseActivity.this, "获取异常", 100);
				// The fallback is used only if no banner has loaded yet, so a failed list request
				// leaves loaded banners in place.
				if (bannerurl.size() <= 0)
					iv_car_loop.setImageResources(initImg(),
							imageCycleViewListener);
				break;

			case Constants.CODE_NONET:
				ToastUtils.showToast(CarleaseActivity.this, "网络异常", 100);
				if (bannerurl.size() <= 0)
					iv_car_loop.setImageResources(initImg(),
							imageCycleViewListener);
				break;
			case CODE_LIST_OK:
				result = msg.obj + "";
				try {
					JSONObject jobj = new JSONObject(result);
					// "module" is optional; the category list is replaced only when the reply
					// carries it, and is otherwise left as it was.
					if (!jobj.isNull("module")) {
						typelist.clear();
						JSONArray ar = jobj.getJSONArray("module");
						JSONObject job;
						for (int i = 0; i < ar.length(); i++) {
							job = (JSONObject) ar.get(i);
							TypeBean bean = new TypeBean();
							bean.setTypeid(job.getString("id"));
							bean.setTypename(job.getString("name"));
							typelist.add(bean);
						}
					}
					// "data" is required, and a missing key throws `JSONException`, which leaves
					// the list already cleared by `getlist` empty.
					carlist.clear();
					JSONArray data = jobj.getJSONArray("data");
					JSONObject m;
					for (int i = 0; i < data.length(); i++) {
						m = (JSONObject) data.get(i);
						ListBean bean = new ListBean();
						bean.setId(m.getString("id"));
						bean.setName(m.getString("name"));
						// Backslashes in the image path become forward slashes, e.g. "car\\a.jpg"
						// becomes "car/a.jpg".
						bean.setImg(m.getString("img").replace("\\", "/"));
						// The value goes through string concatenation, so both a JSON number 300
						// and a string "300" parse to 300.0f.
						bean.setUnit(Float.parseFloat(m.get("money") + ""));
						bean.setDisplacement(m.getString("displacement"));
						bean.setOilWear(m.getString("oilWear"));
						bean.setInventory(m.get("inventory") +"");
						carlist.add(bean);
					}

					// Both adapters were built over these same list objects, so a notify is enough
					// to show the new data.
					cartypeAdapter.notifyDataSetChanged();
					carListAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}

		}

	};

	@Override
	public void addListener() {
		btn_shop_cart.setOnClickListener(this);
		btn_goto_order.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarleaseActivity.this.finish();
			}
		});
		lv_car_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cartypeAdapter.setPosition(position);
				cartypeAdapter.notifyDataSetChanged();
				// Marks the tapped row as selected and reloads cars for that category at the
				// current location.
				topID = typelist.get(position).getTypeid();
				getlist(topID, locationId);
			}
		});
	}

	/***
	 * 停止加载
	 */
	private void onLoad() {
		lv_car_list.stopRefresh();
		lv_car_list.stopLoadMore();
		// The refresh label shows the wall-clock time, e.g. "14:05:09".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String date = sdf.format(System.currentTimeMillis());
		lv_car_list.setRefreshTime(date);

	}

	@Override
	public void onRefresh() {
		// A zero delay still defers the work to the next turn of the main looper.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only reloads when no refresh is already pending, but `onLoad` always stops the
				// indicators.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getlist(topID, locationId);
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
				// Advances the page once and sets the flags, then stops the indicators.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
				}
				onLoad();
			}
		}, 0);

	}

	
	/**
	 * Builds the cart as a full-width dialog anchored to the bottom, over the same `cartList` the
	 * car list edits. It stores its total and badge views in fields so `Receiver` can update them
	 * while it is open.
	 */
	private void showdialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// 注意此处要放在show之后 否则会报异常
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();

		// 设置窗口的内容页面,shop_activity_cart.xml文件中定义view内容
		window.setContentView(R.layout.shop_activity_cart);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度充满屏幕
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		ListView lv_shopcart_list = (ListView) window
				.findViewById(R.id.lv_shopcart_list);
		RelativeLayout btn_shop_cart = (RelativeLayout) window
				.findViewById(R.id.btn_shop_cart);

		tv_total_money = (TextView) window.findViewById(R.id.tv_total_money);

		bv_car_badgeview_2 = (BadgeView) window
				.findViewById(R.id.bv_clear_badgeview_2);

		Button btn_goto_confirmoder = (Button) window
				.findViewById(R.id.btn_goto_confirmoder);
		TextView tv_clear_cart = (TextView) window
				.findViewById(R.id.tv_clear_cart);

		// Given `tv_total_money`, the adapter can update the total as quantities change.
		final CarShopCatrListAdapter adapter = new CarShopCatrListAdapter(this,
				cartList);
		adapter.setTextView(tv_total_money);
		lv_shopcart_list.setAdapter(adapter);
		// The total is first shown from the static `count`, unformatted, until a broadcast
		// reformats it to two decimals.
		tv_total_money.setText("¥" + count);
		bv_car_badgeview_2.setTextSize(11);
		bv_car_badgeview_2.setText(num + "");
		btn_goto_confirmoder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or missing "u_id" in the "appinfo" preferences means not logged in, so
				// the user is sent to login instead.
				String u_id = sp.getString("u_id", "");
				if ("".equals(u_id)) {
					ToastUtils.showToast(CarleaseActivity.this, "请先登录", 100);
					Intent intent = new Intent(CarleaseActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (cartList.size() > 0) {
					Intent intent = new Intent(CarleaseActivity.this,
							ConfirmOderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", cartList);
					bundle.putFloat("count", count);
					bundle.putString("type", "QCZL");
					intent.putExtras(bundle);
					startActivity(intent);
					alertDialog.dismiss();

				} else {
					ToastUtils.showToast(CarleaseActivity.this, "请选择要租赁的汽车", 100);
				}
			}
		});
		btn_shop_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// On dismiss, quantity changes made in the dialog are copied back to the main badge and
		// the car list.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				bv_car_badgeview.setText(num + "");
				carListAdapter.notifyDataSetChanged();
			}
		});
		// 点击删除购物车
		tv_clear_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Quantities are zeroed before clearing so any adapter still holding these beans
				// shows zero.
				for (int i = 0; i < cartList.size(); i++) {
					cartList.get(i).setNum(0);
				}
				cartList.clear();
				adapter.notifyDataSetChanged();
				carListAdapter.notifyDataSetChanged();
				num = 0;
				count = 0;
				// The broadcast resets the totals through `Receiver`, including this activity's
				// own instance.
				Intent intent = new Intent();
				intent.setAction("com.car.info");
				intent.putExtra("num", num + "");
				intent.putExtra("count", count + "");
				sendBroadcast(intent);
			}
		});
	}

	/** 设置默认图片 */
	private ArrayList<String> initImg() {
		ArrayList<String> mImageUrls = new ArrayList<String>();// 初始化图片资源
		String mImageUrl = "drawable://" + R.drawable.img_main_top;// 加载本地图片地址
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.img_main_top;// 加载本地图片地址
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.img_main_top;// 加载本地图片地址
		mImageUrls.add(mImageUrl);
		return mImageUrls;
	}

	/** 轮播监听接口 */
	private ImageCycleView.ImageCycleViewListener imageCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// Placeholder images have no `bannerlist` entry, so clicks on them are ignored.
			if (bannerlist.size() > 0) {
				Intent intent = new Intent(CarleaseActivity.this,
						BannerDetailsActivity.class);
				intent.putExtra("title", bannerlist.get(position).getName());
				intent.putExtra("content", bannerlist.get(position)
						.getDetails());
				startActivity(intent);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shop_cart:
			showdialog();

			break;
		case R.id.btn_goto_order:
			// Same login and non-empty-cart checks as the dialog's confirm button, but no dialog
			// is dismissed here.
			String u_id = sp.getString("u_id", "");
			if ("".equals(u_id)) {
				ToastUtils.showToast(CarleaseActivity.this, "请先登录", 100);
				Intent intent = new Intent(CarleaseActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (cartList.size() > 0) {
				Intent intent = new Intent(this, ConfirmOderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", cartList);
				bundle.putFloat("count", count);
				bundle.putString("type", "QCZL");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				ToastUtils.showToast(this, "请选择要租赁的汽车", 100);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 注册接收器
	 */
	public void regReceiver() {
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.car.info");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the receiver is registered as not exported; earlier versions instead require
		// the sender to hold the `MyApplication.BROADCAST` permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, MyApplication.BROADCAST, null);
		}
	}

	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras arrive as strings, so a missing or non-numeric value throws here.
			num = Integer.parseInt(intent.getStringExtra("num"));
			count = Float.parseFloat(intent.getStringExtra("count"));
			// Negative totals are clamped to 0, while a negative `num` stays stored and only the
			// badge shows "0".
			if (count <= 0) {
				count = 0;
			}
			if (num <= 0) {
				bv_car_badgeview.setText("0");
			} else
				bv_car_badgeview.setText(num + "");

			tv_car_total_money.setText("¥"+String.format("%.2f", count));
			// These views exist only after `showdialog` has run at least once.
			if (null != bv_car_badgeview_2 && null != tv_total_money) {
				bv_car_badgeview_2.setText(num + "");
				tv_total_money.setText("¥"+String.format("%.2f", count));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the shared statics before the receiver goes away, so no later broadcast updates
		// this instance.
		num = 0;
		count = 0;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 广告
	 */
	private void getBanner() {
		startLoading();
		String url = "https://203.0.113.10:8080/fwdj/poster/findPosterAllAPP.app";
		String key[] = { "grade" };
		String value[] = { "4" };
		HttpConnectUtil.sendPost(url, key, value,
				new HttpConnectUtil.HttpCallbackListener() {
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
	 * 获取列表数据
	 */
	private void getlist(String topID, String locationId) {
		// The list is emptied and redrawn before the request, so old cars disappear while the new
		// category loads.
		carlist.clear();
		carListAdapter.notifyDataSetChanged();
		startLoading();
		String url = "https://203.0.113.10:8080/fwdj/car/findCarAllAPP.app";
		String key[] = { "topID", "locationId" };
		String value[] = { topID, locationId };
		HttpConnectUtil.sendPost(url, key, value,
				new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_LIST_OK;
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
