/*
 * Base screen that runs the subclass hooks initView, initData and addListener in that order after
 * the platform onCreate, and owns one loading dialog driven by startLoading and stopLoading.
 * Subclasses call setContentView before super.onCreate so their views exist when initView looks
 * them up.
 */
package com.yu.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.yu.utils.Wating;

/**
 * 所有界面的父类: 子类先 setContentView 再调用 super.onCreate,
 * 这里依次调用 initView, initData, addListener
 */
public abstract class BaseActivity extends Activity {

	private Wating wating = new Wating(); // 加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addListener();
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void addListener();

	/**
	 * 透明状态栏
	 */
	protected void setImmerseLayout() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 设置沉浸式标题栏
	 */
	protected void setImmerseLayout(View view) {
		setImmerseLayout();
		// Pads the view's top by the status bar height so its content sits below the translucent
		// bar.
		view.setPadding(0, ScreenUtil.getStatusBarHeight(getBaseContext()), 0, 0);
	}

	public void startLoading() {
		wating.startProgressDialog(this);
	}

	public void stopLoading() {
		wating.stopProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog before the window goes away, so a dialog left open by a
		// pending request does not outlive the screen.
		stopLoading();
		super.onDestroy();
	}
}
