package com.zalsatra.wash.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsatra.wash.R;

import java.util.ArrayList;

/**
 * 轮播图 (ad_cycle_view): 图片轮流显示, 下面有圆点, 点击给出位置
 */
public class ImageCycleView extends LinearLayout {

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	private static final long CYCLE_DELAY = 3000;
	private final ViewPager adv_pager;
	private final LinearLayout viewGroup;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ArrayList<String> urls = new ArrayList<String>();
	private ImageCycleViewListener listener;

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			if (urls.size() > 1) {
				adv_pager.setCurrentItem((adv_pager.getCurrentItem() + 1) % urls.size());
			}
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		adv_pager = (ViewPager) findViewById(R.id.adv_pager);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		adv_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public void setImageResources(ArrayList<String> urls, ImageCycleViewListener listener) {
		this.urls = new ArrayList<String>(urls);
		this.listener = listener;
		viewGroup.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(6, 0, 6, 0);
			viewGroup.addView(dot, lp);
		}
		adv_pager.setAdapter(new CycleAdapter());
		showDot(0);
		handler.removeCallbacks(cycle);
		handler.postDelayed(cycle, CYCLE_DELAY);
	}

	private void showDot(int position) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			((ImageView) viewGroup.getChildAt(i))
					.setImageResource(i == position ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			container.addView(image);
			listener.displayImage(urls.get(position), image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
