/*
 * Keeps the application Context in a static field for code without its own Context, such as
 * HttpConnectUtil.sendPost, and sets up the image loader with in-memory caching by default. Its
 * image downloader passes each network URI through HttpConnectUtil.toServer, so images follow the
 * same server setting as requests.
 */
package com.yu.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用: 保存全局 Context, 初始化图片加载
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate runs; getContext returns it as is.
	 */
	private static Context context;

	/** 应用内广播的权限: 只有同签名的应用能发送 */
	public static final String BROADCAST = "com.zalsatra.wash.permission.BROADCAST";

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(context) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(HttpConnectUtil.toServer(imageUri), extra);
					}
				}).build();
		// Destroying an earlier instance first makes init take this configuration rather than keep
		// the old one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);
	}

	public static Context getContext() {
		return context;
	}
}
