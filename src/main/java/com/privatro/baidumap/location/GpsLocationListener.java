/*
 * Forwards each location fix to the activity's trackMaphandler as a message. The fix is packed as
 * a "longitude,latitude" string under the key "location", and the message code is chosen at
 * construction. Subclasses pass their own code through the protected constructor, so the handler
 * can tell the sources apart.
 */
package com.privatro.baidumap.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.ProcessStatus;

/**
 * 定位监听:取得位置后把"经度,纬度"发给TrackMapHandler(5000)
 */
public class GpsLocationListener implements LocationListener {

	private TrackMapActivity activity;
	private int what;

	public GpsLocationListener(TrackMapActivity activity, LocationManager lm) {
		this(activity, ProcessStatus.Gps_Location_Success);
	}

	protected GpsLocationListener(TrackMapActivity activity, int what) {
		this.activity = activity;
		this.what = what;
	}

	@Override
	public void onLocationChanged(Location location) {
		Message msg = activity.trackMaphandler.obtainMessage(what);
		Bundle data = new Bundle();
		// Longitude comes first: 116.4 and 39.9 give "116.4,39.9", so the receiver must split them
		// in that order.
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
