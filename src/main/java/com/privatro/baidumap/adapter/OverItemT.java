/*
 * History map overlay whose marker tap shows, hides or redraws a popup held by HistoryActivity.
 * The flag field records the index of the last marker that got a popup.
 */
package com.privatro.baidumap.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.privatro.baidumap.handler.HistoryHandler;
import com.privatro.baidumap.main.HistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class OverItemT extends ItemizedOverlay<OverlayItem>
{

    private HistoryHandler handler;
    /**
     *  上次点击的坐标点索引
     */
    private int flag = -1;
    /**
     * 得到视图操作对象
     */
    private HistoryActivity activity = null;
    /**
     * 存放坐标点的ArrayList
     */
    private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

    /**
     * 覆盖物构造函数
     *
     * @param mark
     * @param mapView
     */
    public OverItemT(Drawable mark, MapView mapView)
    {
        super(mark, mapView);
    }

    /**
     * 覆盖物构造函数
     *
     * @param mark
     * @param mapView
     * @param activity 视图操作对象
     */
    public OverItemT(Drawable mark, MapView mapView, HistoryActivity activity)
    {
        super(mark, mapView);
        this.activity = activity;
    }

    @Override
    protected boolean onTap(int i)
    {
    	System.out.println(i);
        // 处理点击事件,弹出popupwindow

        if (activity.dotView == null)
        {
        	// No popup exists yet, so one is drawn for index i, and i becomes the remembered
        	// index.
        	activity.drawPopup(i);
            flag = i;
        }
        else if (activity.dotView != null)
        {
            // Tapping the same marker again only toggles the popup. Because isShown is false when
            // the view or any ancestor is hidden, such a popup is made visible again.
            if (i == flag)
            {
                if (activity.dotView.isShown())
                {
                	activity.dotView.setVisibility(View.GONE);
                }
                else
                {
                	activity.dotView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Tapping a different marker hides the old popup and draws a new one. For taps 2,
                // 2, 5, the popup is drawn, then hidden, then redrawn for 5 with flag set to 5.
                flag = i;
                activity.dotView.setVisibility(View.INVISIBLE);
                activity.drawPopup(i);
            }
        }

        return true;
    }
}
