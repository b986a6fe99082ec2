package com.zalsatra.wash.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsatra.wash.R;

/**
 * 分类下面的选择条: 宽为 1/cursorViewcount, 跟着页面移动
 */
public class CursorView extends View {

	private final int count;
	private final Paint paint = new Paint();
	private float x; // 以格为单位的位置

	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CursorView);
		count = Math.max(1, a.getInt(R.styleable.CursorView_cursorViewcount, 2));
		a.recycle();
		paint.setColor(context.getResources().getColor(R.color.title_blue));
	}

	public void setXY(int position, float offset) {
		x = position + offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float) count;
		canvas.drawRect(x * w, 0, (x + 1) * w, getHeight(), paint);
	}
}
