/*
 * Drives the track map screen from ProcessStatus codes, after BaseHandler has first handled each
 * message. A query start opens a fresh spinner, parse updates its text, and completion positions
 * the people and station, redraws the car overlay and popup at the car point and then closes the
 * spinner. Location fixes carry a "location" string that is passed to the activity for address
 * lookup; when the address arrives it is written into the popup, and a later code stops the
 * activity's LocationService.
 */
package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.util.SystemUtil;

public class TrackMapHandler extends BaseHandler {

	SystemUtil systemUtil = null;
	SharedPerenceHelper preferenceHelper = null;

	TrackMapActivity activity;

	public TrackMapHandler(TrackMapActivity activity) {

		this.activity = activity;
		// Sets the base class's activity field as well, since BaseHandler works on its own
		// reference.
		super.activity = activity;
		systemUtil = new SystemUtil(activity);
		preferenceHelper = new SharedPerenceHelper(
				activity.getApplicationContext(), "CarGps");

	}

	@Override
	public void handleMessage(Message msg) {
		// Runs the base handling before the cases below for every message, including codes this
		// class does not list.
		super.handleMessage(msg);
		int type = msg.what;
		TextView address;
		switch (type) {
		case ProcessStatus.station_location:
			activity.showStation(activity.tempSo);
			break;
		case ProcessStatus.Query_Start:
			Constant.isDialogShowing = true;
			// A new dialog replaces the inherited pd each time a query starts.
			pd = new ProgressDialog(activity);
			pd.setMessage("正在定位车辆信息,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			if (Constant.isDebug) {
				Log.i("BaseHandler", "query_Start");
			}
			break;
		case ProcessStatus.Query_Parse:
			Constant.isDialogShowing = true;
			if (pd != null) {
				pd.setMessage("正在解析车辆信息,请稍等...");
			}
			if (Constant.isDebug) {
				Log.i("BaseHandler", "Query_Parse");
			}
			break;
		case ProcessStatus.Query_Completed:
			activity.locationPeople();
			activity.stationLocation();
			
			activity.changeModel();
			try {
				// The old car overlay is removed before initOverlayItem adds one at the new point,
				// so repeated completions do not stack overlays.
				if (activity.carOverlay != null && activity.mMapView != null
						 && activity.mMapView.getOverlays() != null)
					activity.mMapView.getOverlays().remove(activity.carOverlay);
			} catch (Exception e) {
				Toast.makeText(activity, "网络访问异常", Toast.LENGTH_LONG).show();
				try {
					// After the toast, this blocks the thread the handler runs on for 5000 ms
					// before redrawing.
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			activity.initOverlayItem(activity.carPoint);
			if(activity.popView != null){
				// The previous popup is detached first because initPopview builds a new one at the
				// car point.
				activity.mMapView.removeView(activity.popView);
			}
			activity.initPopview(activity.carPoint);
			if (pd != null) {
			Constant.isDialogShowing = false;
			pd.dismiss();
			}
			
			break;
		case ProcessStatus.Query_address_end:
			address = (TextView) activity.popView
					.findViewById(R.id.ecar_tv_address_values);
			String addtxt = activity.address;
			// An empty result and the "find error" marker both get the same fallback text.
			if ("".equals(addtxt) || "find error".equals(addtxt)) {
				addtxt = "没有取到数据";
			}
			address.setText(addtxt);
			break;
		case ProcessStatus.Gps_Location_Success:
			Bundle bundle5000 = msg.getData();
			String loc5000 = (String) bundle5000.get("location");
			activity.getAddress(loc5000);
			break;
		case ProcessStatus.Network_Location_Success:
			// 根据位置获取地址
			Bundle bundle = msg.getData();
			String loc = (String) bundle.get("location");
			activity.getAddress(loc);
			break;
		case ProcessStatus.Location_Success_Address:
			// 关闭Location
			activity.getLocationService().stopLocationService();
			break;
		default:
			break;
		}
	}
}
