/*
 * Shows a list of categories and a list of priced services, loaded by a POST that sends the chosen
 * category id and a saved location id. The network callbacks only post messages, and a Handler on
 * the main thread rebuilds both lists from the JSON reply. The cart is carList, which this
 * activity shares with UnlockAdapter. The item count and total price are the static fields num and
 * count, which the adapter changes directly and then announces with a "com.unlock.info" broadcast.
 * Receiver redraws the badges and totals from those static fields and ignores the intent extras.
 * Placing an order needs a saved u_id and a non-empty cart.
 */
package com.zalsatra.wash.homeserver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.MyApplication;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.LoginActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.bean.TypeBean;
import com.zalsatra.wash.clear.ShopListtypeAdapter;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.BadgeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockActivity extends BaseActivity implements View.OnClickListener{
	
	private FrameLayout layout_title;
	private ImageView btn_title_left;
	private TextView btn_title_right;
	private ListView lv_homeserver_unlock,lv_shop_list_type;
	private RelativeLayout btn_shop_cart;
	private Button btn_goto_order;
	private TextView tv_total_money;
	private TextView tv_unlock_total_money;
	private BadgeView bv_unlock_badgeview,bv_unlock_badgeview_2;
	// service list and cart contents
	private ArrayList<ListBean> unlocklist,carList;
	private ArrayList<TypeBean> typelist;
	private UnlockAdapter unlockadapter;
	private ShopListtypeAdapter shoptypeadapter;
	private SharedPreferences sp;

	/**
	 * These are static so that UnlockAdapter can change them without holding this activity; they
	 * keep their values between activity instances until onDestroy sets them back to zero.
	 */
	public static int num = 0;			// number of items in the cart
	public static float count = 0;		// total price of the cart
	/**
	 * Starts empty for the first request in initData and changes only when a category row is
	 * tapped.
	 */
	private String topID = "";			// id of the selected category
	private Receiver receiver;
	private String locationId = "";
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views. stopLoading comes first in every case to close the
	 * startLoading call made in getlist.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				// Appending "" turns a null reply into the text "null", which JSONObject rejects,
				// so that case ends in the catch block.
				String json = msg.obj + "";
				JSONObject job;
				try {
					job = new JSONObject(json);
					// "module" is optional. When it is present, its entries replace the
					// categories in typelist.
					if(!job.isNull("module")){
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
					// "data" is required. If it is missing, getJSONArray throws and the catch below
					// says so. Each reply replaces the rows of the one before.
					unlocklist.clear();
					JSONArray array = job.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject joblist = (JSONObject) array.get(i);
						ListBean list = new ListBean();
						list.setId(joblist.getString("id"));
						list.setName(joblist.getString("name"));
						// Backslashes become forward slashes because UnlockAdapter appends this
						// path to a base URL to load the image.
						list.setImg(joblist.getString("img").replace("\\", "/"));
						list.setContent(joblist.getString("description"));
						// getDouble accepts both a JSON number and a numeric string.
						list.setUnit((float) joblist.getDouble("money"));
						unlocklist.add(list);
					}
					// Both adapters are notified even when "module" was absent; typelist is then
					// unchanged, so that refresh does nothing.
					shoptypeadapter.notifyDataSetChanged();
					unlockadapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// unlocklist was cleared before parsing, so it now holds only the rows added
					// before the bad entry, possibly none, and the list view is redrawn to match.
					unlockadapter.notifyDataSetChanged();
					ToastUtils.showToast(UnlockActivity.this, "\u83b7\u53d6\u5f02\u5e38", 100);
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(UnlockActivity.this, "\u83b7\u53d6\u5f02\u5e38", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(UnlockActivity.this, "\u7f51\u7edc\u5f02\u5e38", 100);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_homeserver_unlock);

		// Registered here and unregistered in onDestroy, so the receiver lasts as long as this
		// activity.
		regReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Created once and afterwards only cleared and refilled, because the adapters built in
		// initData keep these same objects; new lists would leave the adapters showing stale ones.
		unlocklist = new ArrayList<ListBean>();
		typelist = new ArrayList<TypeBean>();
		carList = new ArrayList<ListBean>();
		layout_title = (FrameLayout) findViewById(R.id.layout_title);
		btn_title_left = (ImageView) findViewById(R.id.btn_title_left);
		btn_title_right = (TextView) findViewById(R.id.btn_title_right);
		lv_homeserver_unlock = (ListView) findViewById(R.id.lv_homeserver_unlock);
		lv_shop_list_type = (ListView) findViewById(R.id.lv_shop_list_type);
		btn_shop_cart = (RelativeLayout) findViewById(R.id.btn_shop_cart);
		btn_goto_order =(Button) findViewById(R.id.btn_goto_order);
		tv_unlock_total_money = (TextView) findViewById(R.id.tv_unlock_total_money);
		bv_unlock_badgeview = (BadgeView) findViewById(R.id.bv_unlock_badgeview);
		sp = getSharedPreferences("appinfo", MODE_PRIVATE);
		
	}

	@Override
	public void initData() {
		setImmerseLayout(layout_title);
		bv_unlock_badgeview.setTextSize(11.0f);		
		bv_unlock_badgeview.setText("0");
		
		shoptypeadapter = new ShopListtypeAdapter(UnlockActivity.this,typelist);
		lv_shop_list_type.setAdapter(shoptypeadapter);
		
		// The adapter gets the cart list so it can add and remove beans itself, and the cart
		// button so it can use its window position as the end point of the fly-to-cart animation.
		unlockadapter = new UnlockAdapter(UnlockActivity.this,unlocklist,carList,btn_shop_cart);
		lv_homeserver_unlock.setAdapter(unlockadapter);
		
		// The location id comes from the "address" preferences and stays empty when none is saved.
		locationId = getSharedPreferences("address", MODE_PRIVATE).getString("c_id", "");

		getlist(topID,locationId);
	}
	
	@Override
	public void addListener() {
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		btn_shop_cart.setOnClickListener(this);
		btn_goto_order.setOnClickListener(this);
		
		lv_shop_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is marked as selected before the fetch, so the highlight changes
				// at once while the new list is loading.
				shoptypeadapter.setPosition(position);
				shoptypeadapter.notifyDataSetChanged();
				topID = typelist.get(position).getTypeid();
				getlist(topID,locationId);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			Intent intent = new Intent(UnlockActivity.this,HomeServerDetailsActivity.class);
			intent.putExtra("title", "\u5f00\u9501");
			// The details screen gets this fixed topID, not the category chosen in the list.
			intent.putExtra("topID", "402880e7568cc62a01568cdc4e3f0006");
			startActivity(intent);
			break;
		case R.id.btn_goto_order:
			// An empty u_id is treated as logged out: a toast shows and the login screen opens
			// instead of the order screen.
			String u_id = sp.getString("u_id", "");
			if("".equals(u_id)){
				ToastUtils.showToast(UnlockActivity.this, "\u8bf7\u5148\u767b\u5f55", 100);
				Intent intent2 = new Intent(UnlockActivity.this,LoginActivity.class);
				UnlockActivity.this.startActivity(intent2);
				return ;
			}
			if(carList.size()<=0){
				ToastUtils.showToast(UnlockActivity.this, "\u8bf7\u9009\u62e9\u8981\u5f00\u9501\u7684\u670d\u52a1", 100);
				return;
			}
			Intent intent2 = new Intent(UnlockActivity.this,ConfirmOderActivity.class);
			Bundle bundle2 = new Bundle();
			// The order screen receives the cart beans together with the static running total,
			// which is not recalculated from carList here.
			bundle2.putSerializable("list",carList);
			bundle2.putFloat("count", count);
			bundle2.putString("type", "KS");
			intent2.putExtras(bundle2);
			UnlockActivity.this.startActivity(intent2);
			break;
		case R.id.btn_shop_cart:
			showdialog();
			break;			
		default:
			break;
		}
	}
	
	// shows the cart as a dialog at the bottom of the screen
	private void showdialog(){
		// show() comes before the window is configured because AlertDialog installs its own layout
		// when shown, and that would replace the content set below. Clearing FLAG_ALT_FOCUSABLE_IM
		// lets views in the dialog receive keyboard input.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(true);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.shop_activity_cart);
		window.setGravity(Gravity.BOTTOM); 
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		ListView lv_shopcart_list = (ListView) window.findViewById(R.id.lv_shopcart_list);
		// The dialog's own cart button, separate from the activity's field of the same name;
		// tapping it only closes the dialog.
		RelativeLayout btn_shop_cart = (RelativeLayout) window.findViewById(R.id.btn_shop_cart);
		// Kept in fields so that Receiver can update the dialog while it is open; they stay set
		// after the dialog closes.
		tv_total_money = (TextView) window.findViewById(R.id.tv_total_money);
		bv_unlock_badgeview_2 = (BadgeView) window.findViewById(R.id.bv_clear_badgeview_2);
		Button btn_goto_confirmoder = (Button) window.findViewById(R.id.btn_goto_confirmoder);
		TextView tv_clear_cart = (TextView) window.findViewById(R.id.tv_clear_cart);
		
		final UnlockShopCatrListAdapter adapter = new UnlockShopCatrListAdapter(UnlockActivity.this,carList);
		adapter.setTextView(tv_total_money);
		lv_shopcart_list.setAdapter(adapter);
		// Shows count unformatted, while Receiver formats it to two decimals; for example 12.5
		// shows as "12.5" here and as "12.50" after the next broadcast.
		tv_total_money.setText("\u00a5"+count);
		bv_unlock_badgeview_2.setTextSize(11.0f);		
		bv_unlock_badgeview_2.setText(num+"");

		btn_goto_confirmoder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String u_id = sp.getString("u_id", "");
				if("".equals(u_id)){
					ToastUtils.showToast(UnlockActivity.this, "\u8bf7\u5148\u767b\u5f55", 100);
					Intent intent2 = new Intent(UnlockActivity.this,LoginActivity.class);
					UnlockActivity.this.startActivity(intent2);
					return ;
				}
				if(carList.size()<=0){
					ToastUtils.showToast(UnlockActivity.this, "\u8bf7\u9009\u62e9\u8981\u5f00\u9501\u7684\u670d\u52a1", 100);
					return;
				}
				Intent intent2 = new Intent(UnlockActivity.this,ConfirmOderActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("list",carList);
				bundle2.putFloat("count", count);
				bundle2.putString("type", "KS");
				intent2.putExtras(bundle2);
				UnlockActivity.this.startActivity(intent2);
				alertDialog.dismiss();
			}
		});
		
		btn_shop_cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// Changes made in the dialog are reflected on the main screen only when it closes: the
		// main badge is reset from num, and the rows are redrawn with their bean quantities.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				bv_unlock_badgeview.setText(num+"");
				unlockadapter.notifyDataSetChanged();
			}
		});
		tv_clear_cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same ListBean objects are rows of unlocklist, so each quantity is set to
				// zero before clearing; otherwise the main list would keep showing the old counts.
				for(int i = 0; i< carList.size(); i++){
					carList.get(i).setNum(0);
				}
				carList.clear();
				adapter.notifyDataSetChanged();
				unlockadapter.notifyDataSetChanged();
				num = 0;
				count = 0;
				// Sent within this app's package so that Receiver redraws the badges and totals
				// from the zeroed statics.
				Intent intent = new Intent();
				intent.setAction("com.unlock.info");
				intent.setPackage(getPackageName());
				intent.putExtra("num", num + "");
				intent.putExtra("count", count+"");
				sendBroadcast(intent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// The statics outlive the activity, so they are zeroed here to make the next visit start
		// from an empty count and total.
		num = 0;
		count = 0;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	public void regReceiver() {
	      receiver = new Receiver();
	      IntentFilter filter = new IntentFilter();
	      filter.addAction("com.unlock.info");
	      filter.addCategory(Intent.CATEGORY_DEFAULT);
	      // Because MyApplication.BROADCAST is the broadcastPermission argument, only senders that
	      // hold that permission reach this receiver.
	      registerReceiver(receiver, filter, MyApplication.BROADCAST, null);
    }
	// updates the cart badge and total price when the cart changes
	class Receiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Clamps a total at or below zero to exactly zero, since unit prices are added and
	    	// subtracted as floats.
	    	if(count<=0){
	    		count = 0;
	    	}
	    	if(num<=0){
	    		bv_unlock_badgeview.setText("0");
	    	}else{
	    		bv_unlock_badgeview.setText(num + "");
	    	}
	    	tv_unlock_total_money.setText("\u00a5"+String.format("%.2f", count));
	        // Both fields are null until showdialog has run once, so before that only the main
	        // screen is updated.
	        if(bv_unlock_badgeview_2!= null && tv_total_money!=null){
	        	bv_unlock_badgeview_2.setText(num + "");
	        	tv_total_money.setText("\u00a5"+String.format("%.2f", count));
	        }
	    }
	}
	private void getlist(String topID,String locationId){

		// The old rows are dropped now, and the list view is told at once.
		unlocklist.clear();
		unlockadapter.notifyDataSetChanged();
		// Paired with stopLoading at the start of handleMessage, which every callback below
		// reaches through a message.
		startLoading();
		String urlpath = "https://203.0.113.10:8080/fwdj/unlocking/findUnlockingAllAPP.app";
		// Parallel arrays: each key is sent with the value at the same index.
		String[] keys = {"topID","locationId"};
		String[] values = {topID,locationId};
		HttpConnectUtil.sendPost(urlpath, keys, values, new HttpConnectUtil.HttpCallbackListener() {
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;
				msg.obj = result;
				handler.sendMessage(msg);
			}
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
