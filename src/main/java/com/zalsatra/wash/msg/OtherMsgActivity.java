/*
 * Shows one message as HTML inside a WebView. initData reads a title and a message id from the
 * launching intent's extras, sets the title bar, and passes the id to getInfo, which posts it to
 * the server. Each callback outcome is turned into a Message for handler. handler stops the
 * loading indicator and then either parses the JSON reply and hands its entity string to
 * initWebView, or shows a toast. The WebView listeners set in addListener drive the progress bar
 * and keep link navigation inside the view.
 */
package com.zalsatra.wash.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 其他信息显示
 */
public class OtherMsgActivity extends BaseActivity {
	private BaseTitleBar title_bar;
	private ProgressBar pb_web_progress;
	private WebView web_view;
	/**
	 * Holds the id read from the intent extras; getInfo receives it as an argument and sends it as
	 * the id parameter.
	 */
	private String msgid="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place for the findViewById
		// calls in initView.
		setContentView(R.layout.personal_activity_about_tongyong);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() {
		title_bar=(BaseTitleBar) findViewById(R.id.title_bar);
		pb_web_progress=(ProgressBar) findViewById(R.id.pb_web_progress);
		web_view=(WebView) findViewById(R.id.web_view);
	}

	@Override
	public void initData() {
		// The starting intent must carry extras, because getExtras() is dereferenced directly; a
		// missing key only gives a null title or id here.
		String title=getIntent().getExtras().getString("title");
		msgid=getIntent().getExtras().getString("msgid");
		
		title_bar.setTitle(title);
		setImmerseLayout(title_bar.layout_title);
		
		getInfo(msgid);
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//显示WebView加载进度
		web_view.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden with GONE. Below 100, only an INVISIBLE bar is made
				// visible again, so once it is GONE it stays hidden while setProgress keeps
				// updating its value.
				if(newProgress==100){
					pb_web_progress.setVisibility(View.GONE);
				}else{
					if(View.INVISIBLE == pb_web_progress.getVisibility()){
						pb_web_progress.setVisibility(View.VISIBLE);
					}
					pb_web_progress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		//链接在WebView内打开
		web_view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the clicked URL itself instead of handing
				// it to another app.
				return false;
			}
		});
	}


	/**
	 * Wraps the fetched fragment in a minimal HTML page and loads it; the scroll and zoom settings
	 * are reapplied on each call, before the load.
	 */
	private void initWebView(String htmlEdit) {
		web_view.setScrollContainer(false);
		web_view.setScrollbarFadingEnabled(false);
		web_view.setVerticalScrollBarEnabled(false);
		web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web_view.getSettings().setDefaultTextEncodingName("UTF-8");
		web_view.getSettings().setUseWideViewPort(true);//使用宽视口
		web_view.getSettings().setLoadWithOverviewMode(true);//缩小内容以适应屏幕宽度
		//单列排版，内容适应屏幕宽度
		web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_view.getSettings().setBuiltInZoomControls(false);//关闭内置缩放控件

		web_view.getSettings().setSupportZoom(false);//不支持缩放

		// The fragment is inserted as-is between the font tags, so any markup it contains is
		// rendered, and size 6 enlarges all of its text.
		StringBuffer str = new StringBuffer();
		str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>");

		str.append("<font size=\"6\">");
		str.append(htmlEdit);
		str.append("</font>");
		str.append("</body></html>");

		// The page is passed as data with an explicit text/html type and UTF-8 encoding, matching
		// the meta tag and the default encoding set above.
		web_view.loadDataWithBaseURL("", str.toString(), "text/html","UTF-8", "");
	}

	/**
	 * Shows the loading indicator and then posts the id. Each of the three callbacks only builds a
	 * Message for handler, and handleMessage stops the indicator again.
	 */
	private void getInfo(String msgid){
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/information/findInformationByIdAPP.app", new String[]{"id"}, 
				new String[]{msgid}, new HttpConnectUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				// obtainMessage takes a pooled Message that is already targeted at handler.
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;// 判断消息
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_ERROR;// 判断消息
				handler.sendMessage(msg);
			}
			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_NONET;// 判断消息
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Constructed without a Looper argument, so it binds to the thread that creates the activity,
	 * the main thread. handleMessage therefore updates views there, whatever thread the HTTP
	 * callbacks run on.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				// Concatenation turns a null result into the text "null". That text passes the
				// emptiness check, fails in the JSON parser and ends in the toast below.
				String json1 = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(json1)) {
						JSONObject jobject = new JSONObject(json1);
						// getString throws JSONException when entity is absent, which also lands
						// in the catch and shows the error toast.
						String htmlEdit=jobject.getString("entity");
						initWebView(htmlEdit);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(OtherMsgActivity.this, "获取异常", 100);
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(OtherMsgActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(OtherMsgActivity.this, "网络异常", 100);
				break;
			}
		}

	};
}
