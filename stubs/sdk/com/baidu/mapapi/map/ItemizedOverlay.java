// Stand-in for the Baidu map SDK's itemized overlay: keeps its items; the map view hands a tap
// near an item to onTap(index) and any other tap to onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private static final int TAP_RADIUS = 30;

	private Drawable marker;
	private MapView mapView;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView view) {
		return false;
	}

	/** The index of the item nearest to the point within the tap radius, or -1. */
	int hitIndex(GeoPoint point, MapView view) {
		Point tap = view.getProjection().toPixels(point, null);
		int best = -1;
		long bestDist = (long) TAP_RADIUS * TAP_RADIUS;
		for (int i = 0; i < items.size(); i++) {
			Point p = view.getProjection().toPixels(items.get(i).getPoint(), null);
			long dx = p.x - tap.x, dy = p.y - tap.y;
			if (dx * dx + dy * dy <= bestDist) {
				bestDist = dx * dx + dy * dy;
				best = i;
			}
		}
		return best;
	}
}
