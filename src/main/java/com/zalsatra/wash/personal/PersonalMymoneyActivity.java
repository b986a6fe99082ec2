/*
 * Shows one of two fragments in the layout_money container, switched by two tab buttons. Each
 * fragment is created and added under the tag "tab0" or "tab1" on first use, and after that is
 * only hidden and shown, so it keeps its state across tab switches. Every switch runs
 * hideFragments first, which clears both tab indicators and hides both fragments, and the caller
 * then checks the chosen tab. onCreate calls initView, initData and addListener in that order,
 * because initData needs the views and sets fManager before the first switch.
 */
package com.zalsatra.wash.personal;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.yu.base.BaseTitleBar;
import com.yu.base.ScreenUtil;
import com.zalsatra.wash.R;

public class PersonalMymoneyActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout btn_layout_fibi, btn_layout_jifen, layout_money;
	private CheckedTextView ctv_my_fubi, ctv_my_jifen;
	private View v_my_fubi, v_my_jifen;
	private BaseTitleBar title_bar;
	private FramentMymoney fmymoney;
	private FramentMyintegral fmyintegral;
	private FragmentManager fManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_mymoney);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addListener();
	}

	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		btn_layout_fibi = (LinearLayout) findViewById(R.id.btn_layout_fibi);
		btn_layout_jifen = (LinearLayout) findViewById(R.id.btn_layout_jifen);
		layout_money = (LinearLayout) findViewById(R.id.layout_money);
		ctv_my_fubi = (CheckedTextView) findViewById(R.id.ctv_my_fubi);
		ctv_my_jifen = (CheckedTextView) findViewById(R.id.ctv_my_jifen);
		v_my_fubi = findViewById(R.id.v_my_fubi);
		v_my_jifen = findViewById(R.id.v_my_jifen);
	}

	public void initData() {
		title_bar.setTitle("我的钱包");
		setImmerseLayout(title_bar.layout_title);
		fManager = getSupportFragmentManager();
		// Opens on the first tab. This must follow the fManager assignment, which setChioceItem
		// dereferences.
		setChioceItem(0);
		ctv_my_fubi.setChecked(true);
		v_my_fubi.setVisibility(View.VISIBLE);
	}

	public void addListener() {
		btn_layout_fibi.setOnClickListener(this);
		btn_layout_jifen.setOnClickListener(this);
		title_bar
				.setLeftLayoutClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// Applies the given enter and exit animations to this closing transition.
						overridePendingTransition(R.anim.activity_ani_enter,R.anim.activity_ani_exist);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_layout_fibi:
			setChioceItem(0);
			ctv_my_fubi.setChecked(true);
			v_my_fubi.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_layout_jifen:
			setChioceItem(1);
			ctv_my_jifen.setChecked(true);
			v_my_jifen.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Builds one transaction holding hides for both fragments plus an add or show for the chosen
	 * one, then commits it. An index other than 0 or 1 only hides both.
	 */
	private void setChioceItem(int index) {
		FragmentTransaction transaction = fManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (fmymoney == null) {
				fmymoney = new FramentMymoney();
				transaction.add(R.id.layout_money, fmymoney, "tab0");
			} else {
				transaction.show(fmymoney);
			}
			break;
		case 1:
			if (fmyintegral == null) {
				fmyintegral = new FramentMyintegral();
				transaction.add(R.id.layout_money, fmyintegral, "tab1");
			} else {
				transaction.show(fmyintegral);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		ctv_my_fubi.setChecked(false);
		ctv_my_jifen.setChecked(false);
		v_my_fubi.setVisibility(View.INVISIBLE);
		v_my_jifen.setVisibility(View.INVISIBLE);
		if (null != fmymoney) {
			transaction.hide(fmymoney);
		}else {
			// A null field falls back to the fragment manager, so a fragment it still holds under
			// this tag is not added a second time, and is hidden like the others.
			fmymoney=(FramentMymoney)fManager.findFragmentByTag("tab0");
			if (null != fmymoney) {
				transaction.hide(fmymoney);
			}
		}
		if (null != fmyintegral) {
			transaction.hide(fmyintegral);
		}else {
			fmyintegral=(FramentMyintegral) fManager.findFragmentByTag("tab1");
			if (null != fmyintegral) {
				transaction.hide(fmyintegral);
			}
		}
	}
	
	/**
	 * From KitKat on, makes the status bar translucent and pads the given title view by the status
	 * bar height, so its content is not drawn under the bar. Older versions leave the window
	 * unchanged.
	 */
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}
}
