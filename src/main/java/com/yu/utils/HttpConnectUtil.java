/*
 * Sends form-encoded POST requests on a new thread and reports the reply text, an exception or a
 * missing network to a HttpCallbackListener. Success and error callbacks run on that worker
 * thread, so toHandler turns them into Messages for a screen's Handler; notNet instead runs at
 * once on the caller's thread. Request URLs pass through toServer, so one system property can
 * point every /fwdj/ request at a different server.
 */
package com.yu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.zalsatra.wash.info.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求: 表单 POST, 在子线程中执行, 结果由回调返回
 */
public class HttpConnectUtil {

	/** 服务器地址的设置项 */
	public static final String SERVER = "fwdj.server";

	public interface HttpCallbackListener {
		void onSuccess(String result);

		void onError(Exception e);

		void notNet();
	}

	/**
	 * 把回调交给界面的 Handler: 成功时 what 带回复, 失败时 CODE_ERROR, 没有网络时 CODE_NONET
	 */
	public static HttpCallbackListener toHandler(final Handler handler, final int what) {
		return new HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				// The reply text travels as msg.obj under the caller's what code.
				handler.obtainMessage(what, result).sendToTarget();
			}

			@Override
			public void onError(Exception e) {
				handler.sendEmptyMessage(Constants.CODE_ERROR);
			}

			@Override
			public void notNet() {
				handler.sendEmptyMessage(Constants.CODE_NONET);
			}
		};
	}

	/**
	 * 把 https://任意主机/fwdj/... 的地址指向设置的服务器
	 */
	public static String toServer(String url) {
		int i = url.indexOf("/fwdj/");
		if (!url.startsWith("http") || i < 0) {
			return url;
		}
		// 6 is the length of "/fwdj/", so for a path ending in /fwdj/order.app only "order.app" is
		// appended to the configured prefix; URLs not starting with http or lacking /fwdj/ come
		// back unchanged.
		return System.getProperty(SERVER, "https://127.0.0.1:8080/fwdj/") + url.substring(i + 6);
	}

	public static void sendPost(final String url, final String[] keys, final String[] values,
			final HttpCallbackListener listener) {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Connectivity is checked on the calling thread, so notNet runs synchronously and no
		// thread is started.
		if (info == null || !info.isConnected()) {
			listener.notNet();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					// keys and values are paired by index and a null value is sent empty, so keys
					// {type, number} with {PJ, null} give type=PJ&number=; a values array shorter
					// than keys throws here and ends in onError.
					for (int i = 0; i < keys.length; i++) {
						if (i > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
								.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// getInputStream throws for an HTTP error status, which reaches onError like
					// any other failure.
					listener.onSuccess(read(conn.getInputStream()));
				} catch (Exception e) {
					listener.onError(e);
				}
			}
		}).start();
	}

	/**
	 * Reads the whole stream into memory, closes it and decodes it as UTF-8.
	 */
	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
