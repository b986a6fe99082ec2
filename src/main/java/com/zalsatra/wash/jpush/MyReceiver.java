/*
 * Listens for JPush broadcasts but acts only when the user opens a notification: it sets a static
 * flag and brings MainActivity to the front.
 */
package com.zalsatra.wash.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsatra.wash.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送: 点开通知时打开主界面并选中消息栏
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Static so other classes can read it after launch; this class sets it but never resets it.
	 */
	public static boolean isNotfication = false; // 从通知栏进入

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			isNotfication = true;
			Intent main = new Intent(context, MainActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP reuses
			// an existing MainActivity and closes the activities above it.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(main);
		}
	}
}
