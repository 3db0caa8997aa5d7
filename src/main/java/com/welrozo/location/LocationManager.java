/*
 * Wraps one lazily created Baidu LocationClient and turns each location fix into the app's
 * Location bean, carrying only latitude and longitude. shareLocationManager builds and configures
 * the client on its first call. start then registers a listener and starts the client, so fixes
 * reach the caller through OnLocationUpdate.
 */
package com.welrozo.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welrozo.bean.Location;

public class LocationManager {
	private static LocationManager mLocManager = null;
	private LocationClient mLocationClient = null;
	
	public interface OnLocationUpdate{
		void updateLocation(Location loc);
	}
	
	/**
	 * Only the first call's context is used to build the client; contexts passed on later calls
	 * are ignored.
	 */
	public static LocationManager shareLocationManager(Context context) {
		if (mLocManager == null) {
			mLocManager = new LocationManager();
			mLocManager.initLocationManager(context);
		}
		return mLocManager;
	}
	
	
	private void initLocationManager(Context context){
		mLocationClient = new LocationClient(context);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setAddrType("city");
		option.setPriority(2);
		option.setProdName("locSDKDemo2");//设置产品线名称
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Each call registers another listener on the shared client, and none is removed here.
	 */
	public void start(final OnLocationUpdate listener){
		mLocationClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation fix) {
				Location loc = new Location();
				loc.setLat(fix.getLatitude());
				loc.setLon(fix.getLongitude());
				listener.updateLocation(loc);
			}
		});
		mLocationClient.start();
	}
	
}
