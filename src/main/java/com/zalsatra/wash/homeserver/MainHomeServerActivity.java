/*
 * Runs a home-service landing screen with a banner carousel at the top and eight service buttons
 * below it. getBanner posts a request, and its callbacks pass a result code to handler. handler
 * parses the JSON "data" array into two lists filled side by side: bannerlist keeps name and
 * details for clicks, and bannerurl keeps image URLs for the carousel. When no banner is
 * available, the carousel shows three placeholder drawables instead. initView must run before
 * initData, because it creates the lists and views that getBanner and handler use.
 */
package com.zalsatra.wash.homeserver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.BannerDetailsActivity;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.BannerBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.ImageCycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 家政服务首页面 
 */
public class MainHomeServerActivity
  extends BaseActivity
  implements View.OnClickListener
{
  private LinearLayout btn_homeserver_chaboli, btn_homeserver_cufangbaojie;
  private LinearLayout btn_homeserver_guandaoshutong, btn_homeserver_kaihuang;
  private LinearLayout btn_homeserver_kaisuo, btn_homeserver_richangbaojie;
  private LinearLayout btn_homeserver_shachong, btn_homeserver_weishengjianbaojie;
  private BaseTitleBar title_bar;
  /**
   * Built on the thread that constructs the activity, so messages sent from the HTTP callbacks are
   * handled there and can touch views.
   */
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      // Runs for every message, including unknown codes, so the spinner started in getBanner
      // always stops.
      stopLoading();
      switch (msg.what)
      {
      default: 
        return;
      // CODE_ERROR comes from onError and CODE_NONET from notNet. Placeholders are shown only when no
      // banner has loaded yet, so earlier banners are kept.
      case Constants.CODE_ERROR: 
    	ToastUtils.showToast(MainHomeServerActivity.this, "获取异常", 100);
        if (bannerurl.size() <= 0)
        {
          iv_homeserver_loop.setImageResources(initImg(), imageCycleViewListener);
          return;
        }
        break;
      case Constants.CODE_NONET: 
    	ToastUtils.showToast(MainHomeServerActivity.this, "网络异常", 100);
        if (bannerurl.size() <= 0)
        {
          iv_homeserver_loop.setImageResources(initImg(), imageCycleViewListener);
          return;
        }
        break;
      case Constants.CODE_OK: 
        // Concatenation turns a null obj into the text "null", which is not empty, so it reaches
        // the parser, throws JSONException and ends in the placeholder branch.
        String bannerStr = "" + msg.obj;
        try
        {
          if (!TextUtils.isEmpty(bannerStr))
          {
        	// The body must be an object whose "data" key holds an array; any other shape throws
        	// JSONException and falls to the catch.
        	JSONArray dataJs = new JSONObject(bannerStr).getJSONArray("data");
            JSONObject job;
            
            for (int i = 0; i < dataJs.length(); i++) {
            	BannerBean	banner = new BannerBean();
				job = dataJs.getJSONObject(i);
				// getString throws when a key is missing. That ends the loop, and the carousel
				// shows the placeholders, while entries added before it stay in both lists.
				String details = job.getString("details");
				String name = job.getString("name");
				// The server sends a relative path, which is joined to the fixed base URL here so
				// the image loader gets a full address.
				String showContent = "https://203.0.113.10:8080/fwdj/" + job.getString("showContent");
				banner.setDetails(details);
				banner.setName(name);
				banner.setShowContent(showContent);
				// Both lists get one entry per JSON element in the same order, so carousel index i
				// maps to bannerlist index i in onImageClick.
				bannerlist.add(banner);
				bannerurl.add(showContent);
			} 
            
                    	
            // An empty "data" array leaves bannerurl empty, and the carousel gets placeholders.
            if (bannerurl.size() > 0) {
				iv_homeserver_loop.setImageResources(bannerurl, imageCycleViewListener);
			} else {
				iv_homeserver_loop.setImageResources(initImg(), imageCycleViewListener);
			}                      
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          iv_homeserver_loop.setImageResources(initImg(), imageCycleViewListener);
        }
      }
    }
  };
  /**
   * Never cleared, so a second successful load would add its banners after the first.
   */
  private ArrayList<String> bannerurl;
  private ArrayList<BannerBean> bannerlist;
  private ImageCycleView iv_homeserver_loop;
  private ImageCycleView.ImageCycleViewListener imageCycleViewListener = new ImageCycleView.ImageCycleViewListener()
  {
    public void displayImage(String imageURL, ImageView imageView)
    {
      ImageLoader.getInstance().displayImage(imageURL, imageView);
    }
    
    public void onImageClick(int position, View imageView)
    {
      // With no banner loaded, the carousel shows placeholders and taps on them do nothing.
      if (bannerlist.size() > 0)
      {
        Intent intent = new Intent(MainHomeServerActivity.this, BannerDetailsActivity.class);
        intent.putExtra("title", bannerlist.get(position).getName());
        intent.putExtra("content", bannerlist.get(position).getDetails());
        startActivity(intent);
      }
    }
  };
  
  protected void onCreate(Bundle savedInstanceState)
  {
    // The layout is set before the base onCreate, so the views that initView looks up already
    // exist.
    setContentView(R.layout.main_activity_homeserver);
    super.onCreate(savedInstanceState);
  }
  
  public void initView()
  {
	  // The lists are created here rather than at their declaration, so this must run before
	  // getBanner can deliver results.
	  bannerlist = new ArrayList<BannerBean>();
	  bannerurl = new ArrayList<String>();
    title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
    iv_homeserver_loop = (ImageCycleView) findViewById(R.id.iv_homeserver_loop);
    btn_homeserver_richangbaojie = (LinearLayout) findViewById(R.id.btn_homeserver_richangbaojie);
    btn_homeserver_chaboli = (LinearLayout) findViewById(R.id.btn_homeserver_chaboli);
    btn_homeserver_cufangbaojie = (LinearLayout) findViewById(R.id.btn_homeserver_cufangbaojie);
    btn_homeserver_weishengjianbaojie = (LinearLayout) findViewById(R.id.btn_homeserver_weishengjianbaojie);
    btn_homeserver_shachong = (LinearLayout) findViewById(R.id.btn_homeserver_shachong);
    btn_homeserver_guandaoshutong = (LinearLayout) findViewById(R.id.btn_homeserver_guandaoshutong);
    btn_homeserver_kaisuo = (LinearLayout) findViewById(R.id.btn_homeserver_kaisuo);
    btn_homeserver_kaihuang = (LinearLayout) findViewById(R.id.btn_homeserver_kaihuang);
  }
  
  public void initData()
  {
    title_bar.setTitle("家政服务");
    // title_bar must already be assigned by initView, or this throws NullPointerException.
    setImmerseLayout(title_bar.layout_title);
    // Called once per screen creation, so banners load each time the activity is created.
    getBanner();
  }
  
  public void addListener()
  {
    // Each button routes to this activity's onClick, which tells them apart by view id.
    btn_homeserver_richangbaojie.setOnClickListener(this);
    btn_homeserver_chaboli.setOnClickListener(this);
    btn_homeserver_cufangbaojie.setOnClickListener(this);
    btn_homeserver_weishengjianbaojie.setOnClickListener(this);
    btn_homeserver_shachong.setOnClickListener(this);
    btn_homeserver_guandaoshutong.setOnClickListener(this);
    btn_homeserver_kaisuo.setOnClickListener(this);
    btn_homeserver_kaihuang.setOnClickListener(this);
    title_bar.setLeftLayoutClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The left area of the title bar works as a back button and closes only this screen.
        finish();
      }
    });
  }
  
  /** Placeholder banner images used when no banner could be loaded. */
  private ArrayList<String> initImg()
  {
    ArrayList<String> imageUrls = new ArrayList<String>();
    String p = "drawable://" + R.drawable.img_main_top;
    imageUrls.add(p);
    p = "drawable://" + R.drawable.img_main_top;
    imageUrls.add(p);
    p = "drawable://" + R.drawable.img_main_top;
    imageUrls.add(p);
    return imageUrls;
  }
  
  /**
   * Seven buttons open HomeServerDetailsActivity with a category id under "topID" and a screen
   * title. The kaisuo button opens UnlockActivity with no extras.
   */
  public void onClick(View view) {
	  Intent intent = null;
	  switch (view.getId()){
	  case R.id.btn_homeserver_richangbaojie:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e7568cc62a01568cd9763b0000");
		  intent.putExtra("title", "日常保洁");
		  break;
	  case R.id.btn_homeserver_cufangbaojie:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e7568cc62a01568cda1a610002");
		  intent.putExtra("title", "厨房保洁");
		  break;
	  case R.id.btn_homeserver_weishengjianbaojie:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e7568cc62a01568cdafdef0003");
		  intent.putExtra("title", "卫生间保洁");
		  break;
	  case R.id.btn_homeserver_chaboli:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e7568cc62a01568cd9cb780001");
		  intent.putExtra("title", "擦玻璃");
		  break;	  
	  case R.id.btn_homeserver_kaihuang:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e956de1d020156de2876ab0000");
		  intent.putExtra("title", "开荒保洁");
		  break;
	  case R.id.btn_homeserver_shachong:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e7568cc62a01568cdb8ab80004");
		  intent.putExtra("title", "杀虫");
		  break;
	  case R.id.btn_homeserver_guandaoshutong:
		  intent = new Intent(this, HomeServerDetailsActivity.class);
		  intent.putExtra("topID", "402880e7568cc62a01568cdc07870005");
		  intent.putExtra("title", "管道疏通");
		  break;
	  case R.id.btn_homeserver_kaisuo:
		intent = new Intent(this, UnlockActivity.class);
		break;
	  }
	  // An id not matched above leaves intent null, so nothing starts.
	  if(intent != null)
		  startActivity(intent); 
  }
  
  /**
   * Requests posters with grade "2". Each callback turns its outcome into a message code: CODE_OK with
   * the response body, CODE_ERROR for an error, CODE_NONET for no network. The handler was built on the thread that
   * constructed the activity, and it handles the results there.
   */
  private void getBanner(){
	    // Paired with stopLoading at the top of handleMessage, which runs after each of the three
	    // callbacks.
	    startLoading();
	    HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/poster/findPosterAllAPP.app",
	        new String[] { "grade" }, new String[] { "2" },
	        new HttpConnectUtil.HttpCallbackListener()
	        {
	      public void onSuccess(String response)
	      {
	        // obtainMessage reuses a pooled Message already aimed at this handler.
	        Message msg = handler.obtainMessage();
	        msg.what = Constants.CODE_OK;
	        // The raw body is passed unparsed, and parsing happens on the handler's thread.
	        msg.obj = response;
	        handler.sendMessage(msg);
	      }
	      
	        public void onError(Exception e)
	        {
	          // The exception is dropped, and only the code reaches the handler, which shows a
	          // toast.
	          Message msg = handler.obtainMessage();
	          msg.what = Constants.CODE_ERROR;
	          handler.sendMessage(msg);
	        }
	      
	        public void notNet()
	        {
	          // Sends no payload, and the handler shows the network toast and keeps any banners
	          // already shown.
	          Message msg = handler.obtainMessage();
	          msg.what = Constants.CODE_NONET;
	          handler.sendMessage(msg);
	        }
	    
	    });
	  }
}
