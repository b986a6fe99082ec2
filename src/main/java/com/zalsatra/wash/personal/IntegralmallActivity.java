/*
 * Points mall screen with a banner carousel and a goods grid. initData reads the user id from
 * "appinfo" and a location id from "address". It requests the goods list only when a user id
 * exists and always requests the banners. Both requests report to one handler: banner replies
 * arrive as Constants.CODE_OK, goods replies as the local CODE_MALL_OK, and failures of either as
 * the shared error codes. Those error codes also put placeholder images in the carousel if no
 * banner has loaded. The adapter's success callback rereads points and exchange count from
 * preferences.
 */
package com.zalsatra.wash.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.BannerDetailsActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.BannerBean;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.ImageCycleView;
import com.zalsatra.wash.view.LineGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城
 */
public class IntegralmallActivity extends BaseActivity implements View.OnClickListener{
	private SharedPreferences sp;
	private LineGridView gv_mall_list;
	private ImageCycleView iv_mall_loop;
	private LinearLayout btn_personal_exchangerecord;
	private TextView tv_mall_jifen,tv_exchangerecord_count;
	private ArrayList<BannerBean> bannerlist;
	private BaseTitleBar title_bar;
	private ArrayList<String> bannerurl;
	private MallAdapter adapter;
	private ArrayList<ListBean> malllist;
	/**
	 * Message code for goods replies, kept apart from Constants.CODE_OK so the handler can tell
	 * them from banner replies. Java rejects duplicate case labels, so a clash with a Constants
	 * value would not compile.
	 */
	private final int CODE_MALL_OK=10;
	private String locationId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup made while the base class
		// initializes finds these views.
		setContentView(R.layout.personal_activity_integral_mall);
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		bannerlist=new ArrayList<BannerBean>();
		bannerurl=new ArrayList<String>();
		malllist=new ArrayList<ListBean>();
		
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		gv_mall_list=(LineGridView) findViewById(R.id.gv_mall_list);
		iv_mall_loop=(ImageCycleView) findViewById(R.id.iv_mall_loop);
		btn_personal_exchangerecord=(LinearLayout) findViewById(R.id.btn_personal_exchangerecord);
		
		tv_mall_jifen=(TextView) findViewById(R.id.tv_mall_jifen);
		tv_exchangerecord_count=(TextView) findViewById(R.id.tv_exchangerecord_count);
	}

	public void initData() {
		title_bar.setTitle("积分商城");
		setImmerseLayout(title_bar.layout_title);		
		// The adapter is created here. addListener registers a listener on it, so addListener must
		// run after initData or it dereferences null.
		adapter=new MallAdapter(this, malllist);
		gv_mall_list.setAdapter(adapter);
		
		sp=getSharedPreferences("appinfo", 0);
		String userId=sp.getString("u_id", "");
		
		// sp is reassigned to a second preferences file; the user id has already been read from
		// the first.
		sp=getSharedPreferences("address", 0);
		locationId=sp.getString("c_id", "");
		
		// With no stored user id, no goods request is made, the grid stays empty and the points
		// labels keep their layout text.
		if(!"".equals(userId)){
			getMallList(userId,locationId);
		}
		
		getBanner();
	}
	
	public void addListener() {
		btn_personal_exchangerecord.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When the adapter reports success, both header labels are reread from "appinfo",
		// defaulting to "0", without a new goods request.
		adapter.setOnSuccessListener(new MallAdapter.onSuccessListener() {
			@Override
			public void onSuccess() {
				SharedPreferences appinfo = getSharedPreferences("appinfo", 0);
				tv_mall_jifen.setText("积分 "+appinfo.getString("u_jifen", "0"));
				tv_exchangerecord_count.setText("兑换记录 "+appinfo.getString("count", "0"));
			}
		});
	}
	
	private ImageCycleView.ImageCycleViewListener imageCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// bannerlist stays empty while placeholders are shown, so clicks on them do nothing.
			// Otherwise position indexes bannerlist, which is filled in the same loop and order as
			// the URLs handed to the carousel.
			if(bannerlist.size()>0){
				Intent intent=new Intent(IntegralmallActivity.this, BannerDetailsActivity.class);
				intent.putExtra("title", bannerlist.get(position).getName());
				intent.putExtra("content", bannerlist.get(position).getDetails());
				startActivity(intent);
			}
		}
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};
	
	/**
	 * 配置imageloop的资源
	 */
	private ArrayList<String>  initImg(){
		ArrayList<String> mImageUrls=new ArrayList<String>();
		String mImageUrl = "drawable://" + R.drawable.img_main_top;
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.img_main_top;
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.img_main_top;
		mImageUrls.add(mImageUrl);
		return mImageUrls;
	}
	
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.btn_personal_exchangerecord:
			intent=new Intent(this, ExchangerecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getBanner() {
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/poster/findPosterAllAPP.app", new String[] {
				"grade" }, new String[] { "5" }, new HttpConnectUtil.HttpCallbackListener() {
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
	
	//获取商品列表
	private void getMallList(String userId,String locationId) {
		// Cleared before requesting, so the reply's goods replace any earlier ones rather than
		// adding to them.
		malllist.clear();
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/store/findGoodsAllAPP.app", new String[] {
				"userId","locationId" }, new String[] { userId,locationId }, new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_MALL_OK;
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
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = ""+msg.obj;
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject job = new JSONObject(result);
						JSONArray array = job.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							BannerBean banner=new BannerBean();
							JSONObject jobs = array.getJSONObject(i);
							String details = jobs.getString("details");
							String name = jobs.getString("name");
							// showContent is a path relative to the server. Prefixing the server
							// base turns, for example, "upload/a.jpg" into a full URL under that
							// base.
							String showContent = "https://203.0.113.10:8080/fwdj/"+jobs.getString("showContent");
							
							banner.setDetails(details);
							banner.setName(name);
							banner.setShowContent(showContent);
							
							bannerlist.add(banner);
							
							bannerurl.add(showContent);
							
						}
						// An empty "data" array falls back to the local placeholder images.
						if (bannerurl.size() > 0) {
							iv_mall_loop.setImageResources(bannerurl, imageCycleViewListener);
						}else{
							iv_mall_loop.setImageResources(initImg(),imageCycleViewListener);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(IntegralmallActivity.this, "获取异常", 100);
				// Both requests send the same error codes, so a failed goods request also installs
				// placeholders if no banner URL has arrived yet.
				if (bannerurl.size() <= 0) {
					iv_mall_loop.setImageResources(initImg(),imageCycleViewListener);
				}
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(IntegralmallActivity.this, "网络异常", 100);
				if (bannerurl.size() <= 0) {
					iv_mall_loop.setImageResources(initImg(),imageCycleViewListener);
				}
				break;
			case CODE_MALL_OK://获取商品列表
				String results = ""+msg.obj;
				if (!TextUtils.isEmpty(results)) {
					try {
						JSONObject job = new JSONObject(results);
						// get throws on a missing "integral" or "count", which skips the whole
						// update. Each list item also needs "id", "name", "img" and "product" as
						// strings.
						String integral = job.get("integral")+"";//积分
						String count = job.get("count")+"";//兑换记录
						tv_mall_jifen.setText("积分 "+integral);
						tv_exchangerecord_count.setText("兑换记录 "+count);
						JSONArray array = job.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							ListBean bean=new ListBean();
							
							JSONObject jobs = array.getJSONObject(i);
							String id = jobs.getString("id");
							String name = jobs.getString("name");
							String img = jobs.getString("img");
							String product = jobs.getString("product");
							
							bean.setId(id);
							bean.setName(name);
							bean.setImg(img);
							bean.setProduct(product);
							
							malllist.add(bean);
						}
						
						// Called once after all items are appended; a JSONException part way
						// through the array skips it.
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}
