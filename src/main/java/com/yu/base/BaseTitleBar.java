/*
 * Title bar view that inflates head_title into itself and configures it from the TitleBar XML
 * attributes: title text, optional left and right images and an optional background for the inner
 * layout_title. Screens set the title and back action through setTitle and
 * setLeftLayoutClickListener, and use layout_title directly to recolor it or pad it under the
 * status bar.
 */
package com.yu.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatra.wash.R;

/**
 * 顶部标题条 (head_title)
 */
public class BaseTitleBar extends FrameLayout {

	public FrameLayout layout_title; // 标题条
	private TextView btn_title_left; // 左边返回
	private TextView title_text; // 标题
	private ImageView btn_title_right; // 右边按钮

	/**
	 * Only the XML-inflation constructor exists, so the bar is created from a layout.
	 */
	public BaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.color.title_blue);
		LayoutInflater.from(context).inflate(R.layout.head_title, this);
		layout_title = (FrameLayout) findViewById(R.id.layout_title);
		btn_title_left = (TextView) findViewById(R.id.btn_title_left);
		title_text = (TextView) findViewById(R.id.title_text);
		btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		// Runs even without the attribute; a null string leaves the title empty.
		setTitle(a.getString(R.styleable.TitleBar_titleBarTitle));
		if (a.hasValue(R.styleable.TitleBar_titleBarLeftImage)) {
			// The left image becomes a left compound drawable of the text view, beside any text it
			// shows.
			btn_title_left.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.TitleBar_titleBarLeftImage), null, null, null);
		}
		if (a.hasValue(R.styleable.TitleBar_titleBarRightImage)) {
			btn_title_right.setImageDrawable(a.getDrawable(R.styleable.TitleBar_titleBarRightImage));
		}
		if (a.hasValue(R.styleable.TitleBar_titleBarBackground)) {
			layout_title.setBackground(a.getDrawable(R.styleable.TitleBar_titleBarBackground));
		}
		// Returns the TypedArray for reuse; it must not be read after this.
		a.recycle();
	}

	public void setTitle(String title) {
		title_text.setText(title);
	}

	public void setLeftLayoutClickListener(View.OnClickListener listener) {
		btn_title_left.setOnClickListener(listener);
	}

	public void setLeftLayoutVisibility(int visibility) {
		btn_title_left.setVisibility(visibility);
	}
}
