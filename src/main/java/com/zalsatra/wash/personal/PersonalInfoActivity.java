/*
 * Displays an HTML page whose title and topic id arrive as intent extras. initData sets the title
 * and calls getInfo, which posts the id and relays the response through handler. On success the
 * handler passes the "htmlEdit" field to initWebView. initWebView wraps that fragment in a minimal
 * UTF-8 HTML page and loads it into the WebView. A progress bar tracks page loading and is hidden
 * when loading reaches 100.
 */
package com.zalsatra.wash.personal;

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

public class PersonalInfoActivity extends BaseActivity {

	private BaseTitleBar title_bar;
	private WebView web_view;
	private ProgressBar pb_web_progress;
	/**
	 * Set from the "topID" extra in initData and sent as the request parameter by getInfo.
	 */
	private String topID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_about_tongyong);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		pb_web_progress = (ProgressBar) findViewById(R.id.pb_web_progress);
		web_view = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void initData() {
		// Both extras are expected; the title goes to the bar and the id drives the request.
		String title = getIntent().getExtras().getString("title");
		topID = getIntent().getExtras().getString("topID");
		title_bar.setTitle(title);
		setImmerseLayout(title_bar.layout_title);

		getInfo(topID);
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only an INVISIBLE bar is made visible again, so once set GONE it stays hidden
				// while later progress values are still applied.
				if (newProgress == 100) {
					pb_web_progress.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == pb_web_progress.getVisibility()) {
						pb_web_progress.setVisibility(View.VISIBLE);
					}
					pb_web_progress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load clicked links itself.
				return false;
			}

		});

	}

	@SuppressWarnings("deprecation")
	private void initWebView(String htmlEdit) {
		web_view.setScrollContainer(false);
		// 滚动条不自动隐藏
		web_view.setScrollbarFadingEnabled(false);
		// web_view 设置垂直不显示
		web_view.setVerticalScrollBarEnabled(false);
		// web_view 将滚动条设置在WebView外部
		web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = web_view.getSettings();
		// 设置字符编码集
		settings.setDefaultTextEncodingName("UTF-8");
		// 自适应屏幕
		settings.setUseWideViewPort(true);
		// Together with wide viewport, the page is scaled to fit the screen width; zoom is off and
		// text uses a large default size.
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDefaultFontSize(32);

		StringBuffer html = new StringBuffer();
		// The server returns only a body fragment, so it is wrapped in an html/body shell with a
		// UTF-8 meta tag.
		html.append(
				"<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>")
				.append(htmlEdit).append("</body></html>");

		// Empty base URL and history URL; content is decoded as UTF-8 to match the meta tag.
		web_view.loadDataWithBaseURL("", html.toString(), "text/html", "UTF-8",
				"");
	}

	private void getInfo(String topId) {
		startLoading();
		HttpConnectUtil.HttpCallbackListener httpCallback = new HttpConnectUtil.HttpCallbackListener() {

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
		};
		// Sends the topID field as the only parameter.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/constant/findConstantAllAPP.app",
				new String[] { "topID" }, new String[] { topID }, httpCallback);

	}

	/**
	 * Each reply first stops the loading indicator, then toasts on error or no network.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String result = "" + msg.obj;
				try {
					// An empty reply leaves the page blank without a toast; JSON lacking
					// "htmlEdit" is only logged.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						String htmlEdit = jsonObject.getString("htmlEdit");
						initWebView(htmlEdit);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(PersonalInfoActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(PersonalInfoActivity.this, "网络异常", 100);
				break;

			default:
				break;
			}

		}
	};
}
