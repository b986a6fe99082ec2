/*
 * Starts a new Baidu LocationClient on each requestLocation call and forwards each location it
 * reports to the callback. With isOnce true the client is stopped on the first report, before the
 * callback runs; otherwise reports keep arriving.
 */
package com.yu.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位
 */
public class ToolLocation {

	public interface InterfaceBDLocation {
		void onLocationSuccess(BDLocation location);
	}

	/**
	 * @param isOnce 得到一次位置后停止定位
	 */
	public static void requestLocation(Context context, final InterfaceBDLocation callback, final boolean isOnce) {
		final LocationClient client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (isOnce) {
					client.stop();
				}
				callback.onLocationSuccess(location);
			}
		});
		client.start();
	}
}
