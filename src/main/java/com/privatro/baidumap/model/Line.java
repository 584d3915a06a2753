/*
 * Mutable holder for one point of a history track: two map points, speed, GPS time, status,
 * address and a long timer value, each set separately with no checks.
 */
package com.privatro.baidumap.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 历史轨迹上的一个点
 */
public class Line {

	private GeoPoint point;
	/**
	 * A second point kept beside point; either may be null until it is set.
	 */
	private GeoPoint point2;
	private String speed;
	private String gpstime;
	private String status;
	private String address;
	private long timer;

	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public GeoPoint getPoint2() {
		return point2;
	}

	public void setPoint2(GeoPoint point2) {
		this.point2 = point2;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getGpstime() {
		return gpstime;
	}

	public void setGpstime(String gpstime) {
		this.gpstime = gpstime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}
}
