// Stand-in for the Baidu location SDK (a device): it reports the city and district that the system
// properties bdlocation.city and bdlocation.district give (default 成都市, 武侯区), on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(new BDLocation(System.getProperty("bdlocation.city", "成都市"),
							System.getProperty("bdlocation.district", "武侯区")));
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
