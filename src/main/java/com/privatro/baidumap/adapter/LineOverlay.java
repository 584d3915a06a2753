/*
 * Holds a start and end GeoPoint for a two-point line, together with a red, anti-aliased,
 * fill-and-stroke Paint of width 4. Both point-taking constructors set up the same Paint. The
 * no-argument constructor leaves the points and paint null and flag at -1.
 */
package com.privatro.baidumap.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * 连接2点，画线
 */
public class LineOverlay extends Overlay
{

    /**
     * 进行线绘制的开始点
     */
    GeoPoint startPoint;
    /**
     * 画线的结束点
     */
    GeoPoint endPoint;
    /**
     * 画笔
     */
    Paint paint;
    /**
     * 坐标点列表
     */
    List<GeoPoint> geoList;
    /**
     * 展示标识
     */
    int flag = -1;

    /**
     * With this constructor, flag keeps its default of -1.
     */
    public LineOverlay(GeoPoint startPoint, GeoPoint endPoint)

    {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
    }

    /**
     * 画线构造函数
     *
     * @param startPoint 开始点
     * @param endPoint 结束点
     * @param flag 展示标识
     */

    public LineOverlay(GeoPoint startPoint, GeoPoint endPoint, int flag)
    {

        // The same Paint setup is repeated here, so a change to colour or width has to be made in
        // both constructors.
        this.flag = flag;

        this.startPoint = startPoint;
        this.endPoint = endPoint;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);

    }

    /**
     * 构造函数
     */
    public LineOverlay()
    {

    }

    /**
     * 得到开始点
     *
     * @return 开始点
     */
    public GeoPoint getStartPoint() {
        return startPoint;
    }

    /**
     * 设置开始点
     *
     * @param startPoint
     */
    public void setStartPoint(GeoPoint startPoint) {
        // The setters only swap the endpoint, and the paint and flag stay as they were.
        this.startPoint = startPoint;
    }

    /**
     * 得到结束点
     *
     * @return 结束点
     */
    public GeoPoint getEndPoint() {
        return endPoint;
    }

    /**
     * 设置结束点
     *
     * @param endPoint
     */
    public void setEndPoint(GeoPoint endPoint) {
        this.endPoint = endPoint;
    }

}
