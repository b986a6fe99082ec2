/*
 * Runs the laundry ordering screen: a pager of four category pages with a tab strip and a sliding
 * indicator, a cart bar showing item count and total, and a bottom dialog listing the cart. Cart
 * state lives in the static fields carList, num and count, shared with other classes. The Receiver
 * rewrites num and count from "com.clear.info" broadcasts and redraws the cart bar and, once it
 * has been opened, the dialog. Ordering needs a non-empty "u_id" in the "appinfo" preferences and
 * a non-empty cart. onDestroy resets the shared state and unregisters the receiver.
 */
package com.zalsatra.wash.clear;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yu.base.BaseTitleBar;
import com.yu.base.ScreenUtil;
import com.yu.utils.MyApplication;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.LoginActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.homeserver.ConfirmOderActivity;
import com.zalsatra.wash.personal.PersonalInfoActivity;
import com.zalsatra.wash.view.BadgeView;
import com.zalsatra.wash.view.CursorView;
import com.zalsatra.wash.view.ViewPagerCompat;

import java.util.ArrayList;

/**
 * 衣物清洗模块
 * 
 */
public class ClearActivity extends FragmentActivity implements View.OnClickListener {

	private BaseTitleBar title_bar; // 顶部标题条
	private CursorView v_bule_line; // 选择条
	/**
	 * Static so other classes can add to and read the cart; initData replaces it with a new list
	 * on every onCreate.
	 */
	public static ArrayList<ListBean> carList; // 选择的物品集合
	public static RelativeLayout btn_shop_cart; // 点击购物车
	private ViewPagerAdatapter vadatapter; // 适配器
	private ViewPagerCompat vp_clear_list; // 分类页面
	private CheckedTextView tv_clear_clothes; // 衣物
	private CheckedTextView tv_clear_shoes; // 鞋类
	private CheckedTextView tv_clear_wcurtains; // 窗帘
	private CheckedTextView tv_clear_daixi;
	private TextView tv_clear_total_money; // 总价
	private Button btn_goto_order; // 前往下单
	private BadgeView bv_clear_badgeview; // 主购物车件数
	private SharedPreferences sp; // 用户信息
	private TextView btn_noclear_hint; // 不可洗提示
	/**
	 * Set by Receiver from broadcast extras and zeroed when the cart is emptied or the activity is
	 * destroyed.
	 */
	public static int num = 0; // 购物车物品件数
	public static float count = 0; // 购物车总价
	/**
	 * Registered in regReceiver and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private Receiver receiver; // 接受者

	/**
	 * Stays null until showdialog runs; Receiver checks for null before writing to it.
	 */
	private BadgeView bv_clear_badgeview_2; // dialog购物车件数

	private TextView tv_total_money; // dialog 购物车总价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, which looks up views from it; addListener and
		// initData also depend on those lookups.
		setContentView(R.layout.main_activity_clear);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addListener();
		regReceiver();
	}

	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		v_bule_line = (CursorView) findViewById(R.id.v_bule_line);
		vp_clear_list = (ViewPagerCompat) findViewById(R.id.vp_clear_list);
		tv_clear_clothes = (CheckedTextView) findViewById(R.id.tv_clear_clothes);
		tv_clear_shoes = (CheckedTextView) findViewById(R.id.tv_clear_shoes);
		tv_clear_wcurtains = (CheckedTextView) findViewById(R.id.tv_clear_wcurtains);
		tv_clear_daixi = (CheckedTextView) findViewById(R.id.tv_clear_daixi);
		btn_shop_cart = (RelativeLayout) findViewById(R.id.btn_shop_cart);
		tv_clear_total_money = (TextView) findViewById(R.id.tv_clear_total_money);
		btn_goto_order = (Button) findViewById(R.id.btn_goto_order);
		bv_clear_badgeview = (BadgeView) findViewById(R.id.bv_clear_badgeview);
		// Mode 0 is private mode; this store supplies "u_id", whose empty value means no user is
		// logged in.
		sp = getSharedPreferences("appinfo", 0);
		btn_noclear_hint = (TextView) findViewById(R.id.btn_noclear_hint);
	}

	public void initData() {
		bv_clear_badgeview.setTextSize(11);
		bv_clear_badgeview.setText("0");

		carList = new ArrayList<ListBean>();
		vadatapter = new ViewPagerAdatapter(getSupportFragmentManager());
		vp_clear_list.setAdapter(vadatapter);
		vp_clear_list.setCurrentItem(0);
		title_bar.setTitle("洁净洗衣");
		this.setImmerseLayout(title_bar.layout_title);
	}

	/**
	 * 设置沉浸式标题栏
	 */
	protected void setImmerseLayout(View view) {
		// The translucent status bar flag exists only from API 19. The title view is padded down
		// by the status bar height so its content is not drawn underneath the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	public void addListener() {
		tv_clear_clothes.setOnClickListener(this);
		tv_clear_shoes.setOnClickListener(this);
		tv_clear_wcurtains.setOnClickListener(this);
		tv_clear_daixi.setOnClickListener(this);
		btn_shop_cart.setOnClickListener(this);
		btn_goto_order.setOnClickListener(this);
		btn_noclear_hint.setOnClickListener(this);

		// Page positions 0 to 3 map one-to-one onto the four tabs; clearCheak runs first so
		// exactly one tab stays checked.
		vp_clear_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				clearCheak(); // 重置所有选中词条
				switch (position) {
				case 0: // 衣物
					tv_clear_clothes.setChecked(true);
					break;
				case 1: // 鞋类
					tv_clear_shoes.setChecked(true);
					break;
				case 2: // 窗帘
					tv_clear_wcurtains.setChecked(true);
					break;
				case 3:
					tv_clear_daixi.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 up to but not including 1, so position 1 with offset
				// 0.5 means the drag is halfway between page 1 and page 2.
				v_bule_line.setXY(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_ani_enter, R.anim.activity_ani_exist);
			}
		});
	}

	private void clearCheak() {
		tv_clear_clothes.setChecked(false);
		tv_clear_shoes.setChecked(false);
		tv_clear_wcurtains.setChecked(false);
		tv_clear_daixi.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goto_order: // 前往下单
			// Two gates in order: a missing login goes to LoginActivity, then an empty cart only
			// shows a toast.
			String u_id = sp.getString("u_id", "");
			if ("".equals(u_id)) {
				ToastUtils.showToast(this, "请先登录", 100);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (carList.size() <= 0) {
					ToastUtils.showToast(this, "请选择要清洗的物品", 100);
				} else {
					Intent intent = new Intent(this, ConfirmOderActivity.class);
					Bundle bundle = new Bundle();
					// The shared cart list, its total and the service type "JJXY" are passed under
					// the keys "list", "count" and "type".
					bundle.putSerializable("list", carList);
					bundle.putFloat("count", count);
					bundle.putString("type", "JJXY");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			break;
		case R.id.btn_shop_cart: // 显示购物车详情
			showdialog();
			break;
		case R.id.tv_clear_clothes: // 衣物
			// Passing false jumps without scrolling; onPageSelected then moves the checked state
			// to the matching tab.
			vp_clear_list.setCurrentItem(0, false);
			break;
		case R.id.tv_clear_shoes: // 鞋类
			vp_clear_list.setCurrentItem(1, false);
			break;
		case R.id.tv_clear_wcurtains: // 窗帘
			vp_clear_list.setCurrentItem(2, false);
			break;
		case R.id.tv_clear_daixi:
			vp_clear_list.setCurrentItem(3, false);
			break;
		case R.id.btn_noclear_hint: // 不可洗提示
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			// The topID and title extras tell PersonalInfoActivity which notice to show.
			intent.putExtra("topID", "402880e656d4b51e0156d4fe73930001");
			intent.putExtra("title", "温馨提示");
			startActivity(intent);
			break;
		}
	}

	private void showdialog() { // 弹出购物车详情
		// The custom layout is set on the window after show(), so it replaces the default content
		// the dialog installs when first shown.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();

		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 允许与输入法交互
		alertDialog.setCanceledOnTouchOutside(true); // 点击外部可关闭
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shop_activity_cart);
		// Bottom gravity with a full-width, wrap-height window makes the dialog sit like a panel
		// above the screen's lower edge.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// ListView
		ListView lv_shopcart_list = (ListView) window.findViewById(R.id.lv_shopcart_list);
		// 点击购物车
		RelativeLayout btn_shop_cart = (RelativeLayout) window.findViewById(R.id.btn_shop_cart);
		// 总价
		tv_total_money = (TextView) window.findViewById(R.id.tv_total_money);
		// Kept in fields rather than locals so Receiver can update the open dialog's count and
		// total.
		bv_clear_badgeview_2 = (BadgeView) window.findViewById(R.id.bv_clear_badgeview_2);
		// 去下单
		Button btn_goto_confirmoder = (Button) window.findViewById(R.id.btn_goto_confirmoder);
		// 清空购物车
		TextView tv_clear_cart = (TextView) window.findViewById(R.id.tv_clear_cart);

		// The adapter works on the same static list, so emptying carList and calling
		// notifyDataSetChanged empties the visible list.
		final ShopCatrListAdapter adapter = new ShopCatrListAdapter(this, ClearActivity.carList);
		lv_shopcart_list.setAdapter(adapter);
		// Unlike Receiver, this does not format the value: a count of 12.5 shows "¥12.5" here but
		// "¥12.50" after the next broadcast.
		tv_total_money.setText("¥" + count);
		bv_clear_badgeview_2.setTextSize(11);
		bv_clear_badgeview_2.setText(num + "");

		// Repeats the main order button's checks; the dialog is dismissed only when the order
		// screen actually starts.
		btn_goto_confirmoder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 下单
				String u_id = sp.getString("u_id", "");
				if ("".equals(u_id)) {
					ToastUtils.showToast(ClearActivity.this, "请先登录", 100);
					Intent intent = new Intent(ClearActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (carList.size() <= 0) {
						ToastUtils.showToast(ClearActivity.this, "请选择要清洗的物品", 100);
					} else {
						Intent intent = new Intent(ClearActivity.this, ConfirmOderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", carList);
						bundle.putFloat("count", count);
						bundle.putString("type", "JJXY");
						intent.putExtras(bundle);
						startActivity(intent);
						alertDialog.dismiss();
					}
				}
			}
		});

		// 点击购物车关闭弹窗
		btn_shop_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// Runs on every way the dialog closes, whether by outside touch, the cart button or an
		// order. It copies num back to the main badge and broadcasts "com.refresh.info".
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				bv_clear_badgeview.setText(num + "");
				Intent intent = new Intent();
				intent.setAction("com.refresh.info");
				sendBroadcast(intent);
			}
		});

		tv_clear_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击清空购物车
				for (int i = 0; i < carList.size(); i++) {
					// Item quantities are zeroed before the list is cleared, so ListBean objects
					// still held elsewhere no longer report a count.
					carList.get(i).setNum(0);
				}
				carList.clear();
				adapter.notifyDataSetChanged();

				num = 0;
				count = 0;

				Intent intent = new Intent();
				intent.setAction("com.clear.info");
				// Values travel as strings because Receiver reads them with parseInt and
				// parseFloat. Here they are "0" and "0.0", which our own Receiver turns into a "0"
				// badge and "¥0.00".
				intent.putExtra("num", num + "");
				intent.putExtra("count", count + "");
				sendBroadcast(intent);

				Intent intent4 = new Intent();
				intent4.setAction("com.refresh.info");
				sendBroadcast(intent4);

			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with no enter animation and the custom exit
		// animation.
		this.overridePendingTransition(0, R.anim.activity_ani_exist);
	}

	@Override
	protected void onDestroy() {
		// The static cart fields outlive this instance, so they are reset here or a later visit
		// would start with a stale count and total.
		num = 0;
		count = 0;
		carList.clear();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class Receiver extends BroadcastReceiver { // 获取广播信息

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras must be present and numeric strings, as the "com.clear.info" senders in
			// this class provide.
			num = Integer.parseInt(intent.getStringExtra("num"));
			count = Float.parseFloat(intent.getStringExtra("count"));

			// A negative total is clamped to 0. A non-positive num shows "0" on the badge, though
			// num itself keeps its value.
			if (count < 0) {
				count = 0;
			}
			if (num <= 0) {
				bv_clear_badgeview.setText("0");
			} else {
				bv_clear_badgeview.setText(num + "");
			}

			// Formats to two decimals, so a count of 25.5 displays as "¥25.50".
			tv_clear_total_money.setText("¥" + String.format("%.2f", count));

			if (bv_clear_badgeview_2 != null && tv_total_money != null) {
				bv_clear_badgeview_2.setText(num + "");
				tv_total_money.setText("¥" + String.format("%.2f", count));
			}

		}

	}

	public void regReceiver() {
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.clear.info");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Passing MyApplication.BROADCAST as the permission means only senders holding that
		// permission can deliver to this receiver. The null handler runs onReceive on the main
		// thread, which the view updates need.
		registerReceiver(receiver, filter, MyApplication.BROADCAST, null);
	}
}
