/*
 * Draws each service row with its image, name, description, price and quantity, and lets plus and
 * minus buttons change the quantity stored on the ListBean itself. It shares list and carList with
 * UnlockActivity and writes that activity's static count and num. Plus raises count at once but
 * raises num only when the fly-to-cart animation ends; minus lowers both at once. Each num change
 * ends in a "com.unlock.info" broadcast, which UnlockActivity's Receiver turns into badge and
 * total updates. The animation draws a dot on a transparent layer added to the window's decor view
 * and removes that layer afterwards.
 */
package com.zalsatra.wash.homeserver;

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
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;

import java.util.ArrayList;

public class UnlockAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	// service list and cart contents
	private ArrayList<ListBean> list,carList;
	/**
	 * Only its window position is used, as the target of the fly-to-cart animation.
	 */
	private RelativeLayout btn_shop_cart;
	
	public UnlockAdapter(Context context,ArrayList<ListBean> list,ArrayList<ListBean> carList,RelativeLayout btn_shop_cart) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Rows are reached by position in list, so getItem and getItemId are not used to identify
		// them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse their holder, but the click listeners below are set again on every
		// call so they use the current position.
		if (convertView == null) {
			ViewHoder viewHoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_layout_shoplist, null);
			viewHoder.iv_shop_img = (ImageView) convertView.findViewById(R.id.iv_shop_img);
			viewHoder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHoder.tv_shop_content = (TextView) convertView.findViewById(R.id.tv_shop_content);
			viewHoder.tv_shop_money = (TextView) convertView.findViewById(R.id.tv_shop_money);
			viewHoder.btn_list_reduce = (ImageView) convertView.findViewById(R.id.btn_list_reduce);
			viewHoder.btn_list_num = (TextView) convertView.findViewById(R.id.btn_list_num);
			viewHoder.btn_list_plus = (ImageView) convertView.findViewById(R.id.btn_list_plus);
			convertView.setTag(viewHoder);
		}
		
		final ViewHoder viewHoder = (ViewHoder) convertView.getTag();
		// The quantity comes from the bean, so a bean zeroed elsewhere, such as by clearing the
		// cart, shows 0 on the next redraw.
		viewHoder.btn_list_num.setText(list.get(position).getNum()+"");
		viewHoder.tv_shop_money.setText("\u00a5"+list.get(position).getUnit());
		ImageLoader.getInstance().displayImage("https://203.0.113.10:8080/fwdj/"+list.get(position).getImg(), viewHoder.iv_shop_img);			
		viewHoder.tv_shop_content.setText(list.get(position).getContent());
		viewHoder.tv_shop_name.setText(list.get(position).getName());
		
		viewHoder.btn_list_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// count rises here at once, while num rises only in onAnimationEnd, 800 ms later.
				int num = list.get(position).getNum() + 1;
				list.get(position).setNum(num);
				UnlockActivity.count += list.get(position).getUnit();
				notifyDataSetChanged();

				// Removing before adding keeps each bean in carList only once; a bean already in
				// the cart moves to the end.
				carList.remove(list.get(position));
				carList.add(list.get(position));
				
				int []startLocation = new int[2];  
		        v.getLocationInWindow(startLocation);  
		        ImageView ball = new ImageView(context);// image that flies to the cart
		        ball.setImageResource(R.drawable.img_point_blue);  
		        setAnim(ball, startLocation);
			}
		});
		viewHoder.btn_list_reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = list.get(position).getNum();
				// Acts only when this row's quantity is above zero, so tapping minus at zero
				// changes neither count nor num.
				if(num>0){
					num = num -1;
					list.get(position).setNum(num);
					UnlockActivity.count -= list.get(position).getUnit();
					notifyDataSetChanged();

					// The bean leaves the cart only when its quantity reaches zero; it stays while
					// the quantity is above zero.
					if(num<=0){
						carList.remove(list.get(position));
					}
					Intent intent = new Intent();
					intent.setAction("com.unlock.info");
					intent.setPackage(context.getPackageName());
					// The pre-decrement stores the new value and sends it; for example, num 3
					// becomes 2, and "2" is sent.
					intent.putExtra("num", --UnlockActivity.num + "");
					intent.putExtra("count", UnlockActivity.count+"");
					context.sendBroadcast(intent);
				}
			}
		});
		
		return convertView;
	}
	/**
	 * Creates a transparent full-screen layer on the window for the animation.
	 */
    private ViewGroup createAnimLayout() {  
        // The context must be an Activity, because the layer is added to its window's decor view.
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();  
        LinearLayout animLayout = new LinearLayout(context);  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
        animLayout.setLayoutParams(lp);  
        animLayout.setId(Integer.MAX_VALUE);  
        animLayout.setBackgroundResource(android.R.color.transparent);  
        rootView.addView(animLayout);  
        return animLayout;  
    }  
  
    /**
     * Positions the animated view at the given location on the animation layer.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {  
        int x = location[0];  
        int y = location[1];  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT);  
        // The margins place the view's top-left corner at the given window coordinates on the
        // full-window layer.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);  
        return view;  
    }  
  
    /**
     * Moves the view towards the cart button, then announces the added item.
     * @param v  the animated view
     * @param start_location where the animation starts
     */
	private void setAnim(final View v, int[] start_location) {
		final ViewGroup anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		// Returns the same view that was just added, now with margins for the start location.
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

		int[] end_location = new int[2];  
		btn_shop_cart.getLocationInWindow(end_location);  

		// The X move always ends near the window's left edge, whatever the cart's x position: a
		// start x of 600 gives endX -560. The Y move reaches the cart's height: a start y of 500
		// with the cart at 1800 gives endY 1300.
		int endX = 0 - start_location[0] + 40;
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0,endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// Passing false gives each child its own interpolator, so the steady X move and the
		// accelerating Y move together trace a curve.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's duration applies to both child animations.
		set.setDuration(800);

		view.startAnimation(set);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Removal is posted so the layer is not taken out of the decor view during the
				// drawing pass that ended the animation.
				anim_mask_layout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) anim_mask_layout.getParent()).removeView(anim_mask_layout);
					}
				});
				Intent intent = new Intent();
				intent.setAction("com.unlock.info");
				intent.setPackage(context.getPackageName());
				// The pre-increment stores the new count and sends it; for example, num 2 becomes
				// 3, and "3" is sent.
				intent.putExtra("num", ++UnlockActivity.num + "");
				intent.putExtra("count", UnlockActivity.count+"");
				context.sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Holds the row's views, found once when the row is inflated and reused each time the row is
	 * recycled.
	 */
	class ViewHoder{
		ImageView iv_shop_img;
		TextView tv_shop_name;
		TextView tv_shop_content;
		TextView tv_shop_money;
		ImageView btn_list_reduce;
		TextView btn_list_num;
		ImageView btn_list_plus;
	}
}
