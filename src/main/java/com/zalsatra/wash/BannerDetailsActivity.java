/*
 * Shows a banner's title and HTML content, taken from the title and content Intent extras, in a
 * WebView, turning the title bar pink when the ismeijia extra is true. The back button finishes
 * the screen.
 */
package com.zalsatra.wash;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;

/**
 * 轮播图详情: 标题和 html 内容 (美甲的为粉色标题条)
 */
public class BannerDetailsActivity extends BaseActivity {

	private BaseTitleBar title_bar;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_about_tongyong);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		web_view = (WebView) findViewById(R.id.web_view);
		// The progress bar in the shared layout is not used here, so it is hidden.
		findViewById(R.id.pb_web_progress).setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		title_bar.setTitle(getIntent().getStringExtra("title"));
		if (getIntent().getBooleanExtra("ismeijia", false)) {
			title_bar.layout_title.setBackgroundColor(getResources().getColor(R.color.pink));
		}
		setImmerseLayout(title_bar.layout_title);
		// The content is wrapped in a page with a UTF-8 meta tag; a missing content extra is
		// inserted as the text null.
		web_view.loadDataWithBaseURL("", "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>"
				+ getIntent().getStringExtra("content") + "</body></html>", "text/html", "UTF-8", "");
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
