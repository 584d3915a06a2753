/*
 * Holds the views of one list row so TrackAdapter can refill a recycled row without looking them
 * up again.
 */
package com.privatro.baidumap.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView gps_img;//卫星信号
	public ImageView gsm_img;//手机信号
	public TextView carName_tv;//车辆名称
	public TextView address_tv;//车辆地址
	public TextView gpstime_tv;//更新时间
	public TextView carPowerup_tv;//车辆功率
	public TextView oilbreak_tv;//断电断油
	public ImageView status_img;//车辆图标
	public TextView speed_tv;
	public TextView stoptime_tv;
}
