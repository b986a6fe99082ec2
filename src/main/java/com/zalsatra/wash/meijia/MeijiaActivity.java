/*
 * Shows a banner carousel, a list of item types and a list of purchasable items, and lets the user
 * collect items in a cart and go on to order confirmation. Both network requests post through
 * HttpConnectUtil, and their callbacks turn each result into a Message for the one handler, which
 * parses the JSON and updates lists, adapters and the carousel on the main thread. Cart totals
 * live in the static count and num fields and are kept in step by a "com.meijia.info" broadcast
 * that this activity both sends and receives. The cart dialog reads those statics and the shared
 * cartList, and on dismissal pushes its changes back to the main list.
 */
package com.zalsatra.wash.meijia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.HttpConnectUtil.HttpCallbackListener;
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
import com.zalsatra.wash.view.ImageCycleView.ImageCycleViewListener;
import com.zalsatra.wash.xListview.XListView;
import com.zalsatra.wash.xListview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that also answers the pull-to-refresh and load-more callbacks of the
 * XListView.
 */
public class MeijiaActivity extends BaseActivity implements OnClickListener, IXListViewListener {

	private BaseTitleBar title_bar;
	// 商品banner轮播图
	private ImageCycleView iv_meijia_loop;
	// 美甲项目
	private XListView lv_meijia_list;
	// 购物车bottombar layout
	private RelativeLayout btn_shop_cart;
	// 商品总价
	private TextView tv_meijia_total_money;
	// 购物车总价
	private TextView tv_total_money;
	// 购物车 “下单” 按钮
	private Button btn_goto_order;
	// 购物车内玩家选中商品数量 badgeview
	private BadgeView bv_meijia_badgeview;
	// 购物车内玩家选中商品数量 badgeview2
	private BadgeView bv_meijia_badgeview_2;
	// 美甲页面左侧 类型列表页面
	private ListView lv_meijia_list_type;
	/**
	 * Adapter for the left-hand type list; it marks the row whose position was set last.
	 */
	private ShopListtypeAdapter meijiatypeAdapter;
	private ArrayList<TypeBean> typelist;
	private Handler mHandler;
	// 下拉刷新
	private boolean isReash = false;
	// 上拉加载更多
	private boolean isAddMore = false;
	// 美甲项目adapter
	private MeijiaListAdapter listadapter;
	// 接收广播
	private Receiver receiver;
	/**
	 * Set together with isAddMore when a load-more pass is taken.
	 */
	private boolean isdown;
	// 美甲项目当前页
	private int pageCurrent = 1;
	// 美甲项目每页条数
	private int pageSize = 30;
	/**
	 * Rows of the item list; the list adapter holds this same list, so it is refilled in place and
	 * never replaced.
	 */
	private ArrayList<ListBean> meijialist;
	// 用户选择的美甲项目列表
	private ArrayList<ListBean> cartList;
	// 美甲项目count值
	public static float count = 0;
	// 美甲项目num值
	public static int num = 0;
	// 当前选中位置
	private int postion;
	// 存储用户信息
	private SharedPreferences sp;
	/**
	 * Message code for the item-list reply; the banner reply uses Constants.CODE_OK, so the
	 * handler can tell the two requests apart.
	 */
	private static final int CODE_LIST_OK = 10;
	// 美甲 轮播图
	private ArrayList<BannerBean> bannerlist;
	/**
	 * Banner image URLs, kept index-aligned with bannerlist, so a carousel position maps to the
	 * same entry in both lists.
	 */
	private ArrayList<String> bannerurl;
	/**
	 * Empty until a type row is tapped; then it holds that type's id and is sent with every
	 * item-list request.
	 */
	private String topID = "";
	/**
	 * Read from the "address" preferences in initData; it stays empty when no "c_id" is stored.
	 */
	private String locationId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_meijia);
		// The receiver is registered here and unregistered in onDestroy, so the two calls stay
		// paired for the activity's lifetime.
		regReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		bannerlist = new ArrayList<BannerBean>();
		bannerurl = new ArrayList<String>();
		meijialist = new ArrayList<ListBean>();
		cartList = new ArrayList<ListBean>();
		typelist = new ArrayList<TypeBean>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		iv_meijia_loop = (ImageCycleView) findViewById(R.id.iv_meijia_loop);
		lv_meijia_list = (XListView) findViewById(R.id.lv_meijia_list);
		btn_shop_cart = (RelativeLayout) findViewById(R.id.btn_shop_cart);
		tv_meijia_total_money = (TextView) findViewById(R.id.tv_meijia_total_money);
		btn_goto_order = (Button) findViewById(R.id.btn_goto_order);
		bv_meijia_badgeview = (BadgeView) findViewById(R.id.bv_meijia_badgeview);
		lv_meijia_list_type = (ListView) findViewById(R.id.lv_meijia_list_type);
		// The "appinfo" preferences hold "u_id", and both order buttons treat an empty value as
		// "not logged in".
		sp = getSharedPreferences("appinfo", 0);
	}

	@Override
	public void initData() {
		title_bar.setTitle("美容美甲");
		title_bar.setBackgroundColor(getResources().getColor(R.color.pink));
		setImmerseLayout(title_bar.layout_title);
		bv_meijia_badgeview.setTextSize(11);
		bv_meijia_badgeview.setText(0 + "");
		mHandler = new Handler();
		// The list calls onRefresh and onLoadMore through this listener.
		lv_meijia_list.setXListViewListener(this);
		lv_meijia_list.setPullLoadEnable(true);
		lv_meijia_list.setLayoutAnimation(getAnimationController());
		// The adapter receives cartList and the cart bar as well as the rows, so it can change the
		// cart while rows are being shown.
		listadapter = new MeijiaListAdapter(MeijiaActivity.this, meijialist, cartList, btn_shop_cart);
		meijiatypeAdapter = new ShopListtypeAdapter(this, typelist);
		lv_meijia_list_type.setAdapter(meijiatypeAdapter);
		lv_meijia_list.setAdapter(listadapter);
		getBanner();
		// The location id must be read before the first getlist call, because getlist sends it
		// with the request.
		locationId = getSharedPreferences("address", MODE_PRIVATE).getString("c_id", "");
		getlist(topID, locationId);
	}

	/**
	 * Each row fades in from transparent and slides down from one own-height above its place over
	 * 300 ms. The 0.5 delay staggers rows by half that duration, so row 0 starts at 0 ms, row 1 at
	 * 150 ms and row 2 at 300 ms.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	@Override
	public void addListener() {
		btn_shop_cart.setOnClickListener(this);
		btn_goto_order.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_meijia_list_type.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selected position is stored and redrawn first, so the highlight moves at
				// once while the new item list is still loading.
				meijiatypeAdapter.setPosition(position);
				meijiatypeAdapter.notifyDataSetChanged();
				// The selected type id is kept in the field, so later refreshes reload the same
				// type.
				topID = typelist.get(position).getTypeid();
				getlist(topID, locationId);
			}
		});
	}

	// 初始化轮播图
	private ArrayList<String> initImg() {
		ArrayList<String> mImageUrls = new ArrayList<String>();
		String mImageUrl = "drawable://" + R.drawable.img_main_top;
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.img_main_top;
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.img_main_top;
		mImageUrls.add(mImageUrl);
		return mImageUrls;
	}

	// 弹出购物车
	private void showdialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(MeijiaActivity.this).create();
		// The dialog is shown before its window content is replaced, because show() is what
		// installs the dialog's default layout, and a content view set earlier would be
		// overwritten.
		alertDialog.show();
		// Clearing this flag lets the dialog's window take focus for the soft keyboard.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shop_activity_cart);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.AnimBottom); // 添加动画
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		ListView lv_shopcart_list = (ListView) window.findViewById(R.id.lv_shopcart_list);
		RelativeLayout btn_shop_cart = (RelativeLayout) window.findViewById(R.id.btn_shop_cart);
		// These two fields are reassigned on every dialog open, so the Receiver updates the views
		// of the dialog opened most recently.
		tv_total_money = (TextView) window.findViewById(R.id.tv_total_money);
		bv_meijia_badgeview_2 = (BadgeView) window.findViewById(R.id.bv_clear_badgeview_2);
		Button btn_goto_confirmoder = (Button) window.findViewById(R.id.btn_goto_confirmoder);
		TextView tv_clear_cart = (TextView) window.findViewById(R.id.tv_clear_cart);
		ImageView iv_shop_cart = (ImageView) window.findViewById(R.id.iv_shop_cart);
		iv_shop_cart.setImageResource(R.drawable.img_shop_cart_pink);
		btn_goto_confirmoder.setBackgroundColor(getResources().getColor(R.color.pink));
		// The dialog's adapter works on the same cartList as the main list, so edits made in
		// either place show in both.
		final MeijiaShopCatrListAdapter adapter = new MeijiaShopCatrListAdapter(MeijiaActivity.this, cartList);
		lv_shopcart_list.setAdapter(adapter);
		tv_total_money.setText("¥" + count);
		// 初始化购物车上数量为num的红色提示框
		bv_meijia_badgeview_2.setTextSize(11);
		bv_meijia_badgeview_2.setText(num + "");
		// 购物车下单btn 点击事件
		btn_goto_confirmoder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the bottom-bar order button: an empty u_id sends the user to log
				// in, an empty cart shows a toast, and otherwise the cart, the total and type
				// "MRMJ" go to order confirmation.
				String u_id = sp.getString("u_id", "");
				if ("".equals(u_id)) {
					ToastUtils.showToast(MeijiaActivity.this, "请先登录", 100);
					Intent intent = new Intent(MeijiaActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (cartList.size() <= 0) {
						ToastUtils.showToast(MeijiaActivity.this, "请选择美甲套餐", 100);
					} else {
						Intent intent = new Intent(MeijiaActivity.this, ConfirmOderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", cartList);
						bundle.putFloat("count", count);
						bundle.putString("type", "MRMJ");
						intent.putExtras(bundle);
						startActivity(intent);
						// The dialog closes only after a successful hand-off, so the login and
						// empty-cart cases leave it open.
						alertDialog.dismiss();
					}
				}
			}
		});
		// 点击dialog取消按钮事件
		btn_shop_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}

		});
		// dialog退出后bottom_bar要显示的数据
		alertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Quantities may have changed inside the dialog, so the bar badge and the item
				// rows are redrawn from the shared state.
				bv_meijia_badgeview.setText(num + "");
				listadapter.notifyDataSetChanged();
			}
		});
		// 清空购物车 点击事件
		tv_clear_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each entry's num is zeroed before the list is cleared, because clear() only
				// drops the references and the item objects would otherwise keep their quantities.
				for (int i = 0; i < cartList.size(); i++) {
					cartList.get(i).setNum(0);
				}
				cartList.clear();
				adapter.notifyDataSetChanged();
				listadapter.notifyDataSetChanged();
				num = 0;
				count = 0;
				// 发送广播通知数量变化
				Intent intent = new Intent();
				intent.setAction("com.meijia.info");
				intent.putExtra("num", num + "");
				intent.putExtra("count", count + "");
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the cart bar and the order button are wired to this method, so their view ids
		// select the action.
		case R.id.btn_shop_cart:
			showdialog();
			break;
		case R.id.btn_goto_order:
			String u_id = sp.getString("u_id", "");
			if ("".equals(u_id)) {
				ToastUtils.showToast(this, "请先登录", 100);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (cartList.size() <= 0) {
					ToastUtils.showToast(MeijiaActivity.this, "请选择美甲套餐", 100);
				} else {
					Intent intent = new Intent(MeijiaActivity.this, ConfirmOderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", cartList);
					bundle.putFloat("count", count);
					bundle.putString("type", "MRMJ");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops both indicators, whichever one is running, and stamps the header with the local time,
	 * for example "14:05:09".
	 */
	private void onLoad() {
		lv_meijia_list.stopRefresh();
		lv_meijia_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_meijia_list.setRefreshTime(time);
	}

	// 刷新数据
	@Override
	public void onRefresh() {
		// A zero delay still defers the work to a later pass of the main loop, after the list's
		// own refresh handling returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The isReash guard drops refreshes while one request is pending; the handler
				// clears it when any reply arrives.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					// A refresh reloads the current type and location; getlist empties the list
					// first.
					getlist(topID, locationId);
				}
				onLoad();
			}
		}, 0);
	}

	// 加载更多数据
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only the first load-more pass changes the page and flags, because isAddMore is
				// not reset anywhere in this class; every pass still stops the indicator.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
				}
				onLoad();
			}
		}, 0);
	}

	@Override
	protected void onDestroy() {
		// The totals are static, so they are zeroed here to keep a later instance of this screen
		// from starting with this one's cart.
		count = 0;
		num = 0;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void regReceiver() {
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meijia.info");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Passing MyApplication.BROADCAST as the permission means only senders that hold it can
		// reach this receiver.
		registerReceiver(receiver, filter, MyApplication.BROADCAST, null);
	}

	// 改变数量
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			num = Integer.parseInt(intent.getStringExtra("num"));
			count = Float.parseFloat(intent.getStringExtra("count"));
			// A negative total is shown and stored as 0. A negative num only shows as "0" on the
			// badge; the static keeps the received value.
			if (count <= 0) {
				count = 0;
			}
			if (num <= 0) {
				bv_meijia_badgeview.setText("0");
			} else {
				bv_meijia_badgeview.setText(num + "");
			}
			// The total is formatted to two decimals, so a count of 12.5 shows as "¥12.50".
			tv_meijia_total_money.setText("¥" + String.format("%.2f", count));
			// 购物车弹窗未打开时这两个控件为null
			if (bv_meijia_badgeview_2 != null && tv_total_money != null) {
				bv_meijia_badgeview_2.setText(num + "");
				tv_total_money.setText("¥" + String.format("%.2f", count));
			}
		}
	}

	/**
	 * Receives the results of both requests on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 停止加载
			{
				// Every reply, success or failure, ends the loading state and frees onRefresh to
				// run again.
				stopLoading();
				isReash = false;
				switch (msg.what) {
				case CODE_LIST_OK:
					String data = msg.obj + "";
					try {
						JSONObject job = new JSONObject(data);
						// "module" is optional: when present it replaces the type list, and when
						// absent the old types stay.
						if (!job.isNull("module")) {
							typelist.clear();
							JSONArray array = job.getJSONArray("module");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jobtype = (JSONObject) array.get(i);
								TypeBean type = new TypeBean();
								type.setTypeid(jobtype.getString("id"));
								type.setTypename(jobtype.getString("name"));
								typelist.add(type);
							}
						}
						// "data" is required; without it getJSONArray throws and the catch shows
						// the error toast. A failure part-way through the loop leaves the rows
						// parsed so far in the list.
						meijialist.clear();
						JSONArray array = job.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							ListBean list = new ListBean();
							JSONObject job1 = array.getJSONObject(i);
							list.setId(job1.getString("id"));
							list.setImg(job1.getString("img"));
							list.setContent(job1.getString("description"));
							list.setName(job1.getString("name"));
							// The price goes from double to text to float, so a money of 19.9 is
							// stored as 19.9f.
							list.setUnit(Float.parseFloat(job1.getDouble("money") + ""));
							meijialist.add(list);
						}
						meijiatypeAdapter.notifyDataSetChanged();
						listadapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						listadapter.notifyDataSetChanged();
						ToastUtils.showToast(MeijiaActivity.this, "获取异常", 100);
					}
					break;
				case Constants.CODE_OK:
					String result = msg.obj + "";
					try {
						// An empty reply body leaves the carousel unchanged.
						if (!TextUtils.isEmpty(result)) {
							JSONObject jobimg = new JSONObject(result);
							JSONArray array = jobimg.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								BannerBean banner = new BannerBean();
								JSONObject job = array.getJSONObject(i);
								String details = job.getString("details");
								String name = job.getString("name");
								// showContent from the server is a relative path, and the server
								// base is put in front of it to make a full URL.
								String showContent = "https://203.0.113.62:8080/fwdj/" + job.getString("showContent");
								banner.setDetails(details);
								banner.setName(name);
								banner.setShowContent(showContent);
								// Banners are appended without clearing first, so a second banner
								// request adds to the earlier entries.
								bannerlist.add(banner);
								bannerurl.add(showContent);
							}
							// When the reply holds no banners, the local images are shown instead.
							if (bannerurl.size() > 0) {
								iv_meijia_loop.setImageResources(bannerurl, imageCycleViewListener);
							} else {
								iv_meijia_loop.setImageResources(initImg(), imageCycleViewListener);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Error and no-network codes come from both requests, and they use the local
				// images only while no banner URL has been loaded yet.
				case Constants.CODE_ERROR:
					ToastUtils.showToast(MeijiaActivity.this, "获取异常", 100);
					if (!(bannerurl.size() > 0)) {
						iv_meijia_loop.setImageResources(initImg(), imageCycleViewListener);
					}
					break;
				case Constants.CODE_NONET:
					ToastUtils.showToast(MeijiaActivity.this, "网络异常", 100);
					if (!(bannerurl.size() > 0)) {
						iv_meijia_loop.setImageResources(initImg(), imageCycleViewListener);
					}
					break;
				}
			}
		};
	};

	private ImageCycleViewListener imageCycleViewListener = new ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// The click position indexes bannerlist. When the local images are showing, bannerlist
			// is empty and clicks do nothing.
			if (bannerlist.size() > 0) {
				Intent intent = new Intent(MeijiaActivity.this, BannerDetailsActivity.class);
				intent.putExtra("title", bannerlist.get(position).getName());
				intent.putExtra("content", bannerlist.get(position).getDetails());
				intent.putExtra("ismeijia", true);
				startActivity(intent);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	private void getBanner() {
		String url = "https://203.0.113.62:8080/fwdj/poster/findPosterAllAPP.app";
		String[] keys = { "grade" };
		// The request asks for posters with grade "3".
		String[] values = { "3" };
		// The loading state started here ends in the handler, since every callback below posts a
		// message there.
		startLoading();
		HttpConnectUtil.sendPost(url, keys, values, new HttpCallbackListener() {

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

	private void getlist(String topID, String locationId) {
		// The old rows are removed before the request, so the list stays empty until the reply is
		// parsed.
		meijialist.clear();
		listadapter.notifyDataSetChanged();
		String url = "https://203.0.113.62:8080/fwdj/manicure/findManicureAllAPP.app";
		String[] keys = { "topID", "locationId" };
		String[] values = { topID, locationId };
		startLoading();
		HttpConnectUtil.sendPost(url, keys, values, new HttpCallbackListener() {

			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				// The distinct code sends this reply to the item-list branch of the handler rather
				// than the banner branch.
				msg.what = CODE_LIST_OK;
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Exception e) {
				// Failures use the same codes as the banner request, so the handler cannot tell
				// which request failed.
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
