package com.zalsatra.wash.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: 显示三行, 中间一行为选中项; 上下各有一个空行, 所以 onSelected 的位置从 1 开始
 */
public class WheelView extends ScrollView {

	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private static final int OFFSET = 1; // 上下的空行
	private final LinearLayout views;
	private final List<String> items = new ArrayList<String>();
	private int itemHeight;
	private int selectedIndex = OFFSET;
	private OnWheelViewListener listener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public void setItems(List<String> list) {
		items.clear();
		for (int i = 0; i < OFFSET; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < OFFSET; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER);
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		fitHeight();
		showSelected();
	}

	private void fitHeight() {
		if (getLayoutParams() != null) {
			getLayoutParams().height = itemHeight * (OFFSET * 2 + 1);
			setLayoutParams(getLayoutParams());
		}
	}

	/** 选中第 position 项 (从 0 开始), 不通知 */
	public void setSeletion(final int position) {
		selectedIndex = position + OFFSET;
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	private void showSelected() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.GRAY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			select(Math.round(getScrollY() / (float) itemHeight));
		}
		return handled;
	}

	/** 停在第 position 行 (从 0 开始) 并通知 */
	private void select(int position) {
		position = Math.max(0, Math.min(position, items.size() - OFFSET * 2 - 1));
		scrollTo(0, position * itemHeight);
		selectedIndex = position + OFFSET;
		showSelected();
		if (listener != null) {
			listener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}
}
