// Stand-in for the Baidu location SDK (a device): who receives a location.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
