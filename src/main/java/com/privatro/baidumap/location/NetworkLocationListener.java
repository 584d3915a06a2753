/*
 * Forwards fixes the same way as its parent, but tags them with the network-location message code
 * so the handler can tell them from satellite fixes.
 */
package com.privatro.baidumap.location;

import android.location.LocationManager;

import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.ProcessStatus;

/**
 * 网络定位监听:取得位置后把"经度,纬度"发给TrackMapHandler(5001)
 */
public class NetworkLocationListener extends GpsLocationListener {

	public NetworkLocationListener(TrackMapActivity activity, LocationManager lm) {
		super(activity, ProcessStatus.Network_Location_Success);
	}
}
