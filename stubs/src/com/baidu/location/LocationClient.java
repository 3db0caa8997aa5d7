// Stand-in for the Baidu location SDK's client: reports the platform LocationManager's last known and updated fixes to the listeners, so the app's location code runs.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Reports the newest last known fix at once, then listens for updates every scan span. */
	public void start() {
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue; // it repeats the other providers' fixes
			}
			try {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
				manager.requestLocationUpdates(provider, option.scanSpan, 0, platformListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				// No location permission: nothing to report from this provider.
			}
		}
		if (newest != null) {
			// Listeners get this fix on the calling thread before start returns, whereas Baidu's
			// client delivers fixes later from its own service.
			report(newest);
		}
	}

	private void report(Location location) {
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}
}
