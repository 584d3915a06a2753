// Stand-in for the Baidu map SDK's map controller: it changes the map view's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		mapView.setZoom(zoom);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		// Jumps to the point at once, whereas the SDK animates the move.
		mapView.setCenter(point);
	}

	public boolean zoomIn() {
		return mapView.setZoom(mapView.getZoomLevel() + 1);
	}

	public boolean zoomOut() {
		return mapView.setZoom(mapView.getZoomLevel() - 1);
	}

	/** Picks the largest zoom at which the spans fit into the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		float zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (lonSpanE6 / 1e6 / MapView.degreesPerPixel(zoom) > mapView.viewWidth()
				|| latSpanE6 / 1e6 / MapView.degreesPerPixel(zoom) > mapView.viewHeight())) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}
}
