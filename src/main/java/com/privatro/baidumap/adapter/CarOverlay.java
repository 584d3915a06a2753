/*
 * Track map overlay whose marker tap shows the activity's popup and sets its isOpen flag, while
 * taps on empty map are not consumed.
 */
package com.privatro.baidumap.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.main.TrackMapActivity;

public class CarOverlay extends ItemizedOverlay<OverlayItem>
{
    private TrackMapActivity trackMapActivity;
    /**
     * 覆盖物构造函数
     *
     * @param marker
     * @param mapView
     * @param trackMapActivity
     */
    public CarOverlay(Drawable marker,MapView mapView,TrackMapActivity trackMapActivity)
    {
        super(marker, mapView);
        this.trackMapActivity = trackMapActivity;
    }

    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView)
    {
        // Returning false lets taps away from any marker pass on to other handlers.
        return false;
    }

    /**
     * 显示弹出窗口，并标记为已打开。
     */
    @Override
    protected boolean onTap(int i)
    {
    	// The popup is only made visible here, and isOpen tells the activity that it was opened.
    	trackMapActivity.popView.setVisibility(View.VISIBLE);
    	trackMapActivity.isOpen=true;
    	return true;
    }
}
