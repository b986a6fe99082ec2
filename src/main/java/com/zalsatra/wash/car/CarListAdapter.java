/*
 * Lists rentable cars in a ListView, each row showing an image, name, displacement, fuel use,
 * stock, price and a quantity with plus and minus buttons. Plus checks the item's stock, raises
 * its num, adds its unit price to CarleaseActivity.count, re-appends it to carList and flies a
 * ball image from the button toward btn_shop_cart. Only when that animation ends is
 * CarleaseActivity.num incremented and a "com.car.info" broadcast sent with num and count. Minus
 * lowers num and count, drops the item from carList at zero and broadcasts at once.
 */
package com.zalsatra.wash.car;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ListBean> list;
	private ArrayList<ListBean> carList;
	/**
	 * Stock limit parsed on the latest plus click; an empty or "null" inventory string gives 0,
	 * which blocks every increase.
	 */
	private int count;
	/**
	 * Only its window Y coordinate is used, as the vertical end point of the flying ball.
	 */
	private RelativeLayout btn_shop_cart;
	private Context context;

	/**
	 * Both lists are kept as given, so quantity and membership changes made here show up in the
	 * caller's lists.
	 */
	public CarListAdapter(Context context, ArrayList<ListBean> list,
			ArrayList<ListBean> carList, RelativeLayout btn_shop_cart) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.carList = carList;
		this.context = context;
		this.btn_shop_cart = btn_shop_cart;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_layout_carlease, null);
			viewHoder.iv_car_img = (ImageView) convertView
					.findViewById(R.id.iv_car_img);
			viewHoder.tv_car_name = (TextView) convertView
					.findViewById(R.id.tv_car_name);
			viewHoder.tv_car_pailiang = (TextView) convertView
					.findViewById(R.id.tv_car_pailiang);
			viewHoder.tv_car_youhao = (TextView) convertView
					.findViewById(R.id.tv_car_youhao);
			viewHoder.tv_car_money = (TextView) convertView
					.findViewById(R.id.tv_car_money);
			viewHoder.btn_list_reduce = (ImageView) convertView
					.findViewById(R.id.btn_list_reduce);
			viewHoder.btn_list_num = (TextView) convertView
					.findViewById(R.id.btn_list_num);
			viewHoder.btn_list_plus = (ImageView) convertView
					.findViewById(R.id.btn_list_plus);
			viewHoder.tv_car_kucun=(TextView) convertView.findViewById(R.id.tv_car_kucun);
			convertView.setTag(viewHoder);
		}
		viewHoder = (ViewHoder) convertView.getTag();
		viewHoder.btn_list_num.setText(list.get(position).getNum() + "");
		viewHoder.tv_car_money.setText(list.get(position).getUnit() + "");
		
		ImageLoader.getInstance().displayImage(
				"https://203.0.113.10:8080/fwdj/" + list.get(position).getImg(),
				viewHoder.iv_car_img);
		
		viewHoder.tv_car_name.setText(list.get(position).getName());
		viewHoder.tv_car_pailiang.setText("排     量：" + list.get(position).getDisplacement());
		viewHoder.tv_car_youhao.setText("油     耗：" + list.get(position).getOilWear());
		viewHoder.tv_car_kucun.setText("库     存："+list.get(position).getInventory());
		viewHoder.tv_car_money.setText("\u00A5" + list.get(position).getUnit());

		// Listeners are set again on every bind so they capture this row's current position.
		viewHoder.btn_list_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//库存
				String inventory_count=list.get(position).getInventory();
				// Any other non-numeric inventory text makes parseInt throw NumberFormatException.
				if("".equals(inventory_count)||"null".equals(inventory_count)){
					count=0;
				}else{
					count=Integer.parseInt(inventory_count);
				}
				// With inventory "3", num 3 shows the toast and nothing changes, while num 2
				// becomes 3.
				if(list.get(position).getNum()>=count){
					ToastUtils.showToast(context, "库存不足", 100);
				}else{
					int location[] = new int[2];
					// The button's window position, read here, becomes the ball's start point.
					v.getLocationInWindow(location); // 获取点击按钮的位置
					list.get(position).setNum(list.get(position).getNum() + 1);// 数量加1
					// The total price changes now, but the item counter changes only when the
					// animation ends in setAnim.
					CarleaseActivity.count = CarleaseActivity.count+ list.get(position).getUnit();
					notifyDataSetChanged();					
					
					// Removing before adding keeps the item from being listed twice and moves it
					// to the end of carList.
					carList.remove(list.get(position));
					carList.add(list.get(position));
					
					ImageView ball = new ImageView(context);
					ball.setImageResource(R.drawable.img_point_blue);
					setAnim(ball, location); // 开始执行动画
				}			
			}
		});

		viewHoder.btn_list_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps num from going negative and keeps count from dropping below what
				// was added.
				if (list.get(position).getNum() > 0) {
					list.get(position).setNum(list.get(position).getNum() - 1);
					CarleaseActivity.count = CarleaseActivity.count
							- list.get(position).getUnit();
					notifyDataSetChanged();

					// Unlike plus, there is no animation here, so the broadcast goes out
					// immediately.
					if (list.get(position).getNum() <= 0) {
						carList.remove(list.get(position));
					}
					Intent intent = new Intent();
					intent.setAction("com.car.info");
					// Pre-decrement, so the extra carries the new value.
					intent.putExtra("num", (--CarleaseActivity.num) + "");
					intent.putExtra("count", CarleaseActivity.count + "");
					context.sendBroadcast(intent);
				}
			}
		});

		return convertView;
	}

	class ViewHoder {
		ImageView iv_car_img;
		TextView tv_car_name;
		TextView tv_car_pailiang;
		TextView tv_car_youhao;
		TextView tv_car_money;
		ImageView btn_list_reduce;
		ImageView btn_list_plus;
		TextView btn_list_num;
		TextView tv_car_kucun;
	}

	/**
	 * Needs context to be an Activity; any other Context makes the cast throw ClassCastException.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// Each call adds a new full-window transparent layer over the content to carry one ball;
		// the layer is removed when the ball lands.
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * The layer fills the decor view from the window origin, so margins equal to the button's
	 * window coordinates put the ball on top of the button.
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 设置动画
	 */
	private void setAnim(final View v, int[] startLocation) {
		// The ball must be added to the layer before its layout params are replaced and before the
		// animation starts.
		final ViewGroup anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);
		
		int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
		btn_shop_cart.getLocationInWindow(endLocation);// shopCart是那个购物车
		// X方向位移：移到距窗口左边40像素处
		int endX = 0 - startLocation[0] + 40;
		// 正在执行动画图标的Y坐标=购物车的Y坐标-开始动画图标的Y坐标
		int endY = endLocation[1] - startLocation[1];
		// 动画
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Y accelerates while X moves linearly, so the ball follows a falling curve rather than a
		// straight line.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator; setDuration below applies 800 ms to
		// both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal of the layer is posted so it runs after this callback returns rather
				// than during animation dispatch.
				v.setVisibility(View.GONE);
				anim_mask_layout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) anim_mask_layout.getParent()).removeView(anim_mask_layout);
					}
				});
				Intent intent = new Intent();
				intent.setAction("com.car.info");
				// Pre-increment here pairs with the count raised at click time, so receivers get
				// the updated quantity once the ball lands.
				intent.putExtra("num", (++CarleaseActivity.num) + "");
				intent.putExtra("count", CarleaseActivity.count + "");
				context.sendBroadcast(intent);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

}
