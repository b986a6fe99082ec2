/*
 * Base fragment that calls initView, initData and addListener in that order from onCreateView, and
 * keeps a loading dialog tied to the host activity. Subclasses inflate their own view before
 * calling super, and may override refresh, which does nothing here.
 */
package com.yu.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.yu.utils.Wating;

/**
 * 所有碎片的父类: 子类先 inflate 自己的 view 再调用 super.onCreateView,
 * 这里依次调用 initView, initData, addListener
 */
public abstract class BaseFrament extends Fragment {

	private Wating wating = new Wating(); // 加载框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView();
		initData();
		addListener();
		return null;
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void addListener();

	/**
	 * 刷新界面数据
	 */
	public void refresh() {
	}

	/**
	 * 设置沉浸式标题栏
	 */
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Only on KitKat and later is the status bar made translucent and the view padded down
			// by its height; older versions keep the layout unchanged.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			view.setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
		}
	}

	public void startLoading() {
		wating.startProgressDialog(getActivity());
	}

	public void stopLoading() {
		wating.stopProgressDialog();
	}

	@Override
	public void onDestroy() {
		// Hides the loading dialog when the fragment is destroyed.
		stopLoading();
		super.onDestroy();
	}
}
