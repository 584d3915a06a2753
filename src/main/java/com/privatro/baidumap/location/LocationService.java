/*
 * Wraps the platform LocationManager for TrackMapActivity: start registers a coarse, low-power
 * listener on the best enabled provider when the network provider is on, and stop removes
 * whichever listeners were registered. On an emulator nothing is registered, and a disabled GPS or
 * network provider only produces a message. Static helpers turn a Location into an address through
 * Geocoder and report whether Wi-Fi is connected or connecting.
 */
package com.privatro.baidumap.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.util.SystemUtil;
import com.privatro.baidumap.util.Telephony;

import java.io.IOException;
import java.util.List;

public class LocationService {

	private static final String TAG = "LocationService";
	static Context context;
	LocationManager lm = null;
	GpsLocationListener gpsListner = null;
	NetworkLocationListener networkListener = null;

	TrackMapActivity activity = null;

	public LocationService(TrackMapActivity activity) {

		this.activity = activity;
	}

	public void startLocationService() {
		lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			// On an emulator no listener is registered at all, so stopLocationService has nothing
			// to remove.
			if (Telephony.isEmulator(activity)) {
				SystemUtil.showMessage("定位模块跳过模拟器");
			} else {
				// A disabled GPS provider only triggers a message and does not stop the network
				// setup below.
				if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					SystemUtil.showMessage("请打开gps定位设置");
				}
				if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					setupNetworkListner(lm);
				} else {
					SystemUtil.showMessage("请打开手机无线网络设置");
				}
			}
		}
	}

	private void setupGpsListener(LocationManager lm) {

		Criteria criteria = this.getCriteriaByType(0);
		// Passing true limits the choice to enabled providers; when none matches, getBestProvider
		// returns null.
		String bestProvider = lm.getBestProvider(criteria, true);
		gpsListner = new GpsLocationListener(activity, lm);
		// Requests updates no more often than every 1000 ms and only after at least 1 m of
		// movement.
		lm.requestLocationUpdates(bestProvider, 1000L,
				1.0F, gpsListner);
	}

	/**
	 * Type 0 asks for fine accuracy at high power, type 1 for coarse accuracy at low power; any
	 * other value returns a Criteria with defaults.
	 */
	private Criteria getCriteriaByType(int type) {

		Criteria criteria = new Criteria();
		switch (type) {
		case 0:
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			break;
		case 1:
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			break;
		}
		return criteria;
	}

	private void setupNetworkListner(LocationManager lm) {

		Criteria criteria = this.getCriteriaByType(1);
		String bestProvider = lm.getBestProvider(criteria, true);
		networkListener = new NetworkLocationListener(activity, lm);
		lm.requestLocationUpdates(bestProvider, 1000L,
				1.0F, networkListener);
	}

	public void stopLocationService() {
		// Guards each listener separately because either may never have been registered.
		if (lm != null) {
			if (networkListener != null) {
				lm.removeUpdates(networkListener);
			}
			if (gpsListner != null) {
				lm.removeUpdates(gpsListner);
			}
		}
	}

	/**
	 * 根据经纬度转化为实际地址
	 * 
	 * @param location
	 * @return
	 */
	public static String checkAddress(Location location) {
		String rtnAddr = "";
		// Builds the Geocoder from the static context field, which must be set before this is
		// called.
		Geocoder coder = new Geocoder(context);
		List<Address> addrList = null;
		try {
			// Asks for up to five candidate addresses; an IOException leaves addrList null, so the
			// size check below is skipped.
			addrList = coder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 5);
		} catch (IOException e) {
			if (Constant.isDebug) {
				Log.e(TAG, "IOException");
			}
		}
		if (addrList != null && addrList.size() > 0) {
			Address address = addrList.get(0);
		}
		return rtnAddr;
	}

	/**
	 * Check whether WiFi is connected or connecting
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkWifi(Context context) {
		boolean result = false;
		NetworkInfo.State wifi = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// CONNECTING counts as well, so true can be returned before a Wi-Fi link is actually
		// usable.
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			result = true;
		}
		return result;
	}

}
