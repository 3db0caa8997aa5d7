// Stand-in for the Baidu location SDK's callback, so the app's location code runs.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
