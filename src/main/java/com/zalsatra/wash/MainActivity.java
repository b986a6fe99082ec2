/*
 * Hosts four tab fragments in one container, switched by a bottom RadioGroup. Each tab's fragment
 * is created and added on first selection under a tag from tab0 to tab3, then only hidden or
 * shown. Before each switch every known fragment is hidden, recovering references by tag when the
 * fields are null. It also routes permission results to the asking fragment, needs a second back
 * press within one second to exit, and blanks stored address fields when destroyed.
 */
package com.zalsatra.wash;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yu.utils.ToastUtils;
import com.zalsatra.wash.jpush.MyReceiver;

@SuppressLint("Override")
public class MainActivity extends FragmentActivity {

	private RadioGroup rg_home_navigation;


	private FragmentManager fManager;
	private HomeFrament homeFrament;
	private MsgFrament msgFrament;
	private ListFrament listFrament;
	private PersonalFrament personalFrament;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity_home);
		initView();
		initData();
		addListener();
		// Shows the home tab on start; fManager must already be set by initData.
		setChioceItem(0);
	}

	public void initView() {
		rg_home_navigation = (RadioGroup) findViewById(R.id.rg_home_navigation);
	}

	public void initData() {
		fManager = getSupportFragmentManager();
	}

	public void addListener() {
		rg_home_navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn_main_home:
					setChioceItem(0);
					break;
				case R.id.btn_main_msg:
					setChioceItem(1);
					break;
				case R.id.btn_main_list:
					setChioceItem(2);
					break;
				case R.id.btn_main_personal:
					setChioceItem(3);
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		//从推送通知栏点进主界面时选中消息栏
		if (MyReceiver.isNotfication) {
			((RadioButton) findViewById(R.id.btn_main_msg)).setChecked(true);
			setChioceItem(1);
		}
		super.onResume();
	}

	private void setChioceItem(int index) {
		FragmentTransaction transaction = fManager.beginTransaction();
		// Everything is hidden first, so after the switch only the chosen tab is visible.
		hideFragments(transaction);
		switch (index) {
		case 0:
			// A tab's fragment is added only the first time it is chosen; later it is just shown,
			// so its state survives tab changes.
			if (homeFrament == null) {
				homeFrament = new HomeFrament();
				transaction.add(R.id.layout_main, homeFrament, "tab0");
			} else {
				transaction.show(homeFrament);
			}
			break;
		case 1:
			if (msgFrament == null) {
				msgFrament = new MsgFrament();
				transaction.add(R.id.layout_main, msgFrament, "tab1");
			} else {
				transaction.show(msgFrament);
			}
			break;
		case 2:
			if (listFrament == null) {
				listFrament = new ListFrament();
				transaction.add(R.id.layout_main, listFrament, "tab2");
			} else {
				transaction.show(listFrament);
			}
			break;
		case 3:
			if (personalFrament == null) {
				personalFrament = new PersonalFrament();
				transaction.add(R.id.layout_main, personalFrament, "tab3");
			} else {
				transaction.show(personalFrament);
			}
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (homeFrament != null) {
			transaction.hide(homeFrament);
		} else {
			// After the activity is recreated the fields are null while the FragmentManager
			// already holds the restored fragments, so they are found by tag; otherwise a restored
			// tab would stay visible and a second copy would be added.
			homeFrament = (HomeFrament) fManager.findFragmentByTag("tab0");
			if (homeFrament != null) {
				transaction.hide(homeFrament);
			}
		}
		if (msgFrament != null) {
			transaction.hide(msgFrament);
		} else {
			msgFrament = (MsgFrament) fManager.findFragmentByTag("tab1");
			if (msgFrament != null) {
				transaction.hide(msgFrament);
			}
		}
		if (listFrament != null) {
			transaction.hide(listFrament);
		} else {
			listFrament = (ListFrament) fManager.findFragmentByTag("tab2");
			if (listFrament != null) {
				transaction.hide(listFrament);
			}
		}
		if (personalFrament != null) {
			transaction.hide(personalFrament);
		} else {
			personalFrament = (PersonalFrament) fManager.findFragmentByTag("tab3");
			if (personalFrament != null) {
				transaction.hide(personalFrament);
			}
		}
	}
	
	/**
	 * Time of the last unconfirmed back press; starting at 0 makes the first press always show the
	 * hint.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long endTime = System.currentTimeMillis();
			// For example a press at 1000 ms followed by one at 1800 ms exits, while one at 2500
			// ms shows the hint again and restarts the window.
			if (endTime - firstTime <= 1000) {
				finish();
			} else {
				ToastUtils.showToast(this, "再按一次退出福务到家", 50);
				firstTime = endTime;
			}
			// Consumes the back key so the default handling never closes the activity on the first
			// press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private final int LOCATION_CODE=10;
	private final int CAMERA_CODE=11;
	private final int CALL_CODE=12;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Routes each result to the fragment that asked: code 10 to the home tab, 11 and 12 to the
		// personal tab; a tab never opened gets nothing.
		switch (requestCode) {
		case LOCATION_CODE:
			if (homeFrament != null) {
				homeFrament.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		case CAMERA_CODE:
		case CALL_CODE:
			if (personalFrament != null) {
				personalFrament.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Writes empty strings rather than removing the keys, so city, area and c_id read back as
		// blank after the activity is destroyed.
		SharedPreferences sp = getSharedPreferences("address", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("city", "");
		editor.putString("area", "");
		editor.putString("c_id", "");
		editor.commit();
		super.onDestroy();
	}
}
