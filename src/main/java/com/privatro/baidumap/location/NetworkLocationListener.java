package com.privatro.baidumap.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.privatro.baidumap.main.TrackMapActivity;

/**
 * 定位监听:取得位置后把"经度,纬度"发给TrackMapHandler(5001)
 */
public class NetworkLocationListener implements LocationListener {

	private TrackMapActivity activity;
	private LocationManager lm;

	public NetworkLocationListener(TrackMapActivity activity, LocationManager lm) {
		this.activity = activity;
		this.lm = lm;
	}

	@Override
	public void onLocationChanged(Location location) {
		Message msg = activity.trackMaphandler.obtainMessage(5001);
		Bundle data = new Bundle();
		data.putString("location", location.getLongitude() + "," + location.getLatitude());
		msg.setData(data);
		activity.trackMaphandler.sendMessage(msg);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
