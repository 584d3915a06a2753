// Stand-in for the Baidu map SDK's geometry: a polyline or a circle.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	private GeoPoint[] points;
	private int radius;

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
	}

	public void setCircle(GeoPoint center, int radius) {
		this.points = new GeoPoint[] { center };
		this.radius = radius;
	}

	public GeoPoint[] getPoints() {
		return points;
	}

	public int getRadius() {
		return radius;
	}
}
