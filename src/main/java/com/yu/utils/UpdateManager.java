/*
 * Compares the server's version entry with the installed versionCode and, when the server's is
 * higher, offers to download the package and open it for installation. checkUpdate posts the
 * request; the reply's last array element supplies value as the version number and parameter as
 * the package path. Network and file work run on worker threads, while every dialog, progress
 * change and toast is posted to a Handler on the main looper. download sets the progress view
 * fields before its thread starts, and only that thread's posted runnables update them.
 */
package com.yu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: 服务器的 版本更新 代码 (value 为版本号, parameter 为安装包路径)
 */
public class UpdateManager {

	private Context context;
	/**
	 * Bound to the main looper, so the object can be built on any thread and still update the UI
	 * there.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private AlertDialog progressDialog;
	private ProgressBar update_progress;
	private TextView tv_current_progress, tv_current_bili;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate(String path, final String apkName) {
		HttpConnectUtil.sendPost(Constants.SERVERIP + path, new String[] { "type" }, new String[] { "版本更新" },
				new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONArray array = new JSONArray(result);
							// The last element is taken, so an empty array throws here and ends in
							// the failure toast through onError.
							JSONObject job = array.getJSONObject(array.length() - 1);
							// A value that is not an integer also lands in onError.
							final int version = Integer.parseInt(job.getString("value"));
							final String apk = job.getString("parameter");
							handler.post(new Runnable() {
								@Override
								public void run() {
									// versionCode falls back to 0, so if the installed version
									// cannot be read any server version above 0 offers an update.
									if (version > versionCode()) {
										showNotice(apk, apkName);
									} else {
										ToastUtils.showToast(context, "当前已是最新版本", 1000);
									}
								}
							});
						} catch (Exception e) {
							onError(e);
						}
					}

					@Override
					public void onError(Exception e) {
						toast("获取版本信息失败");
					}

					@Override
					public void notNet() {
						toast("网络异常");
					}
				});
	}

	/**
	 * Posts to the main looper so it can be called from worker threads.
	 */
	private void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(context, text, 1000);
			}
		});
	}

	private int versionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void showNotice(final String apk, final String apkName) {
		new AlertDialog.Builder(context).setTitle("软件更新").setMessage("检测到新版本，是否立即更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(apk, apkName);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String apk, final String apkName) {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		update_progress = (ProgressBar) view.findViewById(R.id.update_progress);
		tv_current_progress = (TextView) view.findViewById(R.id.tv_current_progress);
		tv_current_bili = (TextView) view.findViewById(R.id.tv_current_bili);
		// Not cancelable, so it stays until the download ends or fails.
		progressDialog = new AlertDialog.Builder(context).setTitle("正在更新").setView(view).setCancelable(false).show();
		// Saved under the app's external cache directory with the caller's file name; an existing
		// file of that name is overwritten.
		final File file = new File(context.getExternalCacheDir(), apkName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpConnectUtil.toServer(Constants.SERVERIP + apk)).openConnection();
					// getContentLength is -1 when the server sends no length, which the progress
					// code shows as already complete.
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int n, count = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						final int done = count;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// With length 2048000 and done 512000 the progress is 25, shown as
								// "500K/2000K" and "25%"; with no length the bar shows 100 and the
								// total shown is the bytes read so far.
								int progress = length > 0 ? done * 100 / length : 100;
								update_progress.setProgress(progress);
								tv_current_progress.setText(done / 1024 + "K/" + Math.max(length, done) / 1024 + "K");
								tv_current_bili.setText(progress + "%");
							}
						});
					}
					in.close();
					out.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK lets a non-Activity context start the installer.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					// toast posts its own message, so calling it from the worker thread is fine.
					toast("下载失败");
				}
			}
		}).start();
	}
}
