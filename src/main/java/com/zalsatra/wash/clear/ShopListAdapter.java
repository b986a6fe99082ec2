/*
 * Lists wash items with a plus and a minus for each and keeps the cart in step. Quantities live on
 * each ListBean. The item count and total price are static fields of ClearActivity, reached
 * through addNum and addCount, which subclasses override to point at another screen. Every change
 * ends in send, a broadcast limited to this app's package that carries num and count as strings. A
 * plus tap updates the price and the cart list at once, but the count rises only when the 800 ms
 * ball animation in fly ends.
 */
package com.zalsatra.wash.clear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

/**
 * 洗衣物品列表: 加减物品改变购物车 (ClearActivity 的 num, count, carList),
 * 并以广播 com.clear.info 通知件数和总价; 加入时小球飞向购物车, 飞到后通知
 */
public class ShopListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<ListBean> list, carList;
	private RelativeLayout btn_shop_cart;
	/**
	 * Subclasses replace this action in their constructors, so each screen's cart uses its own
	 * broadcast action.
	 */
	protected String action = "com.clear.info"; // 购物车的广播

	public ShopListAdapter(Context context, ArrayList<ListBean> list, ArrayList<ListBean> carList) {
		// Takes the cart button from ClearActivity's static field, so that field must be set
		// before this constructor runs; fly measures the button's position later.
		this(context, list, carList, ClearActivity.btn_shop_cart);
	}

	protected ShopListAdapter(Context context, ArrayList<ListBean> list, ArrayList<ListBean> carList,
			RelativeLayout btn_shop_cart) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.carList = carList;
		this.btn_shop_cart = btn_shop_cart;
	}

	/** 改变购物车件数, 返回新的件数 */
	protected int addNum(int n) {
		// The compound assignment updates the shared static and returns the new value; e.g. num 3
		// with n = -1 stores and returns 2.
		return ClearActivity.num += n;
	}

	/** 改变购物车总价, 返回新的总价 */
	protected float addCount(float money) {
		// Reduce adds -unit to mirror the +unit of plus; e.g. 12.5 + 12.5 - 12.5 gives 12.5,
		// though float rounding can leave small remainders.
		return ClearActivity.count += money;
	}

	/** 通知购物车 */
	protected void send(int num, float count) {
		Intent intent = new Intent(action);
		// Restricts delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		// Both values travel as strings, so the receiving side must parse them back.
		intent.putExtra("num", num + "");
		intent.putExtra("count", count + "");
		context.sendBroadcast(intent);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row may arrive here. Every text and listener below is set again, so a reused
		// row never shows another item's data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout_shoplist, null);
		}
		final ListBean bean = list.get(position);
		ImageLoader.getInstance().displayImage(Constants.SERVERIP + bean.getImg(),
				(ImageView) convertView.findViewById(R.id.iv_shop_img));
		((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.tv_shop_content)).setText(bean.getContent());
		((TextView) convertView.findViewById(R.id.tv_shop_money)).setText("\u00a5" + bean.getUnit());
		((TextView) convertView.findViewById(R.id.btn_list_num)).setText(bean.getNum() + "");
		convertView.findViewById(R.id.btn_list_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bean.setNum(bean.getNum() + 1);
				addCount(bean.getUnit());
				notifyDataSetChanged();
				// Removing before adding keeps each item in the cart only once and moves it to the
				// end, so repeated taps never duplicate it.
				carList.remove(bean);
				carList.add(bean);
				int[] start = new int[2];
				// The window coordinates of the tapped button become the ball's starting point.
				v.getLocationInWindow(start);
				fly(start);
			}
		});
		convertView.findViewById(R.id.btn_list_reduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.getNum() > 0) {
					bean.setNum(bean.getNum() - 1);
					float count = addCount(-bean.getUnit());
					notifyDataSetChanged();
					if (bean.getNum() <= 0) {
						carList.remove(bean);
					}
					// Unlike plus, the count drops at once and is broadcast right away.
					send(addNum(-1), count);
				}
			}
		});
		return convertView;
	}

	/**
	 * 小球从加号飞到购物车, 飞到后件数加一
	 */
	private void fly(int[] start) {
		// The ball goes into the window's decor view so it can travel across the whole screen,
		// above the list.
		final ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		final ImageView ball = new ImageView(context);
		ball.setImageResource(R.drawable.img_point_blue);
		ball.setX(start[0]);
		ball.setY(start[1]);
		root.addView(ball, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int[] end = new int[2];
		btn_shop_cart.getLocationInWindow(end);
		// Offsets are relative to the start point; e.g. start (100, 800) and cart (40, 1700) give
		// dx -60 and dy 900. Linear horizontal motion combined with accelerating vertical motion
		// curves the path downward toward the cart.
		TranslateAnimation x = new TranslateAnimation(0, end[0] - start[0], 0, 0);
		x.setInterpolator(new LinearInterpolator());
		TranslateAnimation y = new TranslateAnimation(0, 0, 0, end[1] - start[1]);
		y.setInterpolator(new AccelerateInterpolator());
		// Passing false lets each child animation keep its own interpolator instead of sharing
		// one.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(y);
		set.addAnimation(x);
		set.setDuration(800);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted to run after this callback returns, so the view is not
				// detached while its animation is still finishing.
				ball.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(ball);
					}
				});
				// The count rises only here. addCount(0) reads the total, which was already raised
				// on the tap, without changing it.
				send(addNum(1), addCount(0));
			}
		});
		ball.startAnimation(set);
	}
}
