// Stand-in for the Baidu map SDK's map view (a renderer that cannot be had here). It keeps its
// state (centre, zoom, satellite, overlays), lays child views out at their points through a plain
// linear projection and hands taps to the overlays; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private float zoom = 12;
	private boolean satellite;
	private boolean builtInZoomControls;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static double degreesPerPixel(float zoom) {
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : 480;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : 800;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public float getZoomLevel() {
		return zoom;
	}

	boolean setZoom(float level) {
		float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		boolean changed = z != zoom;
		zoom = z;
		requestLayout();
		return changed;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
	}

	public Point getCenterPixel() {
		return new Point(viewWidth() / 2, viewHeight() / 2);
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint p, Point out) {
				Point r = out != null ? out : new Point();
				double d = degreesPerPixel(zoom) * 1e6;
				r.x = viewWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) / d);
				r.y = viewHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) / d);
				return r;
			}

			public GeoPoint fromPixels(int x, int y) {
				double d = degreesPerPixel(zoom) * 1e6;
				return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - viewHeight() / 2) * d),
						(int) Math.round(center.getLongitudeE6() + (x - viewWidth() / 2) * d));
			}
		};
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Empty in this stub; the SDK's MapView pauses and resumes its rendering here.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				Overlay o = overlays.get(i);
				if (o instanceof ItemizedOverlay) {
					ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
					int hit = items.hitIndex(p, this);
					if (hit >= 0 ? items.onTap(hit) : items.onTap(p, this)) {
						return true;
					}
				}
			}
			performClick();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0, align = Gravity.TOP | Gravity.LEFT;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = lp.point != null ? getProjection().toPixels(lp.point, null) : new Point();
				x = p.x + lp.x;
				y = p.y + lp.y;
				align = lp.align;
			}
			if ((align & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			}
			if ((align & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			this(width, height, point, 0, 0, align);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}
}
