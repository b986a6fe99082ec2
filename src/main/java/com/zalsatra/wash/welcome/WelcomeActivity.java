package com.zalsatra.wash.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsatra.wash.MainActivity;
import com.zalsatra.wash.R;

/**
 * 引导页: 三张图片, 最后一页的开始按钮进入主界面
 */
public class WelcomeActivity extends Activity {

	private static final int[] PAGES = { R.drawable.welcome_01, R.drawable.welcome_02, R.drawable.welcome_03 };
	private ViewPager viewpage;
	private LinearLayout indicator;
	private View start_Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		viewpage = (ViewPager) findViewById(R.id.viewpage);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		start_Button = findViewById(R.id.start_Button);
		for (int i = 0; i < PAGES.length; i++) {
			indicator.addView(new ImageView(this));
		}
		viewpage.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(WelcomeActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(PAGES[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewpage.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		start_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				finish();
			}
		});
		showPage(0);
	}

	private void showPage(int position) {
		for (int i = 0; i < PAGES.length; i++) {
			((ImageView) indicator.getChildAt(i))
					.setImageResource(i == position ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
		}
		start_Button.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
