/*
 * Zoom-in and zoom-out buttons for a map view: the layout is inflated into this view, both buttons
 * share one listener, and clicks change the attached map's zoom through its controller.
 */
package com.privatro.baidumap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapView;
import com.privatro.baidumap.R;

/**
 * 地图缩放按钮
 */
public class ZoomControlView extends RelativeLayout implements View.OnClickListener {

	private MapView mapView;

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.zoom_controls_layout, this, true);
		((Button) findViewById(R.id.zoomin)).setOnClickListener(this);
		((Button) findViewById(R.id.zoomout)).setOnClickListener(this);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		// Clicks before setMapView do nothing.
		if (mapView == null) {
			return;
		}
		if (v.getId() == R.id.zoomin) {
			mapView.getController().zoomIn();
		} else {
			mapView.getController().zoomOut();
		}
	}
}
