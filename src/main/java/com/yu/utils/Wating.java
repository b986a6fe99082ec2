/*
 * Keeps at most one visible loading dialog per instance: starting while one shows, or for a
 * finishing Activity, does nothing. Stopping dismisses it if visible and drops the reference, so
 * stop may be called repeatedly.
 */
package com.yu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zalsatra.wash.R;

/**
 * 加载框 (dialog_load), 可重复开启和关闭
 */
public class Wating {

	private Dialog dialog;

	public void startProgressDialog(Context context) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new Dialog(context, R.style.dialog_load);
		dialog.setContentView(R.layout.dialog_load);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void stopProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
