// Stand-in for the Baidu location SDK's client (a device that cannot be had here): it takes its
// fixes from Android's GPS provider and hands them to its listeners every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private LocationManager manager;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(new BDLocation(location));
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			// Only scanSpan is used: the other options, coorType included, are ignored. A span of
			// 0 means continuous updates here, whereas the SDK gives a single fix for any span
			// below 1000 ms.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gpsListener,
					Looper.getMainLooper());
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(gpsListener);
	}

	public boolean isStarted() {
		return started;
	}
}
