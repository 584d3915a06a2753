/*
 * Map overlay of car markers whose tap handler moves the activity's shared popup bubble onto the
 * tapped marker and fills it with that car's name, status, stop time, GPS time and address. The
 * tapped index i is used to read geoList, the application's car list, and the activity's
 * dirResults and results lists, so all four must keep the same order and length. The overlay
 * writes into views owned by MonitoringActivity rather than creating its own.
 */
package com.privatro.baidumap.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.R;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.main.MonitoringActivity;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.util.SystemUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CarOverItem extends ItemizedOverlay<OverlayItem>
{
    private List<OverlayItem> geoList;
    private MonitoringActivity activity;
    private MainApplication mainApp = null;
    public CarOverItem(Drawable marker,MapView mapView,MonitoringActivity actvitiy)
    {
        super(marker, mapView);
        this.activity = actvitiy;
        // The application object is cast once so onTap can read the current car list by marker
        // index.
        mainApp =(MainApplication) activity.getApplication();
        geoList = new ArrayList<OverlayItem>();
    }
    public List<OverlayItem> getGeoList(){
    	return geoList;
    }
    
    /**
     * Replacing the list changes which points onTap looks up, so the new list must still match the
     * car list index for index.
     */
    public void setGeoList(List<OverlayItem> geoList){
    	this.geoList=geoList;
    }
    
    public void addOverlayItem(OverlayItem overlayItem) {
    	geoList.add(overlayItem);
    	Log.v("==========", "length:"+geoList.size());
    }
    
    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView)
    {
        return super.onTap(geoPoint, mapView);
    }
    
    /**
     * 在点击的车辆位置显示气泡，并填入车辆信息。
     */
    @Override
    protected boolean onTap(int i)
    {
    	System.out.println(activity);
        // The popup must already be a child of mMapView laid out with MapView.LayoutParams.
        // Assigning point and calling updateViewLayout moves it onto the tapped car.
        MapView.LayoutParams geoLP = (MapView.LayoutParams) activity.popView.getLayoutParams();
        geoLP.point = geoList.get(i).getPoint();
        
        activity.mMapView.updateViewLayout(activity.popView, geoLP);

        activity.popView.setVisibility(View.VISIBLE);
        Car car = mainApp.getNewList().get(i);
        
        
        TextView bubbleTitle = (TextView) activity.popView.findViewById(R.id.ecar_name_value);
        bubbleTitle.setText(car.gettName());
        TextView speed_tv=(TextView)activity.popView.findViewById(R.id.ecar_speed_value);
        TextView stauts_tv=(TextView)activity.popView.findViewById(R.id.ecar_status_value);
        TextView stoptime_tv=(TextView)activity.popView.findViewById(R.id.ecar_stoptime_value);
        long min = 0;
		
        try{
        	
        	min = SystemUtil.showTime(car.getNowTime(), car.getGpstime());
        	// A car whose showTime gap exceeds 15*60 = 900 is labelled offline, and the stop time
        	// field shows that gap as formatted by SecToDay.
        	if(min>15*60){
        		stauts_tv.setText("离线");
        		
        		// Bit 64 must be set in both ctrl and stat to replace offline with sleeping. For
        		// example, ctrl 64 with stat 65 passes, but ctrl 64 with stat 1 stays offline.
        		if((Integer.parseInt(car.getCtrl())&64)==64 && (Integer.parseInt(car.getStat())&64)==64){
        			stauts_tv.setText("休眠");
        		}
        		String value=SystemUtil.SecToDay(min);
        		stoptime_tv.setText(value);
        	}else{
        		
        		// A stoptime of 0 means moving. GT03C and GT03A models get the motion label and
        		// other models get the driving label, each with the car's direction entry, and the
        		// stop time field shows speed instead.
        		if(Integer.parseInt(car.getStoptime())==0){
        			if("GT03C".equals(car.getModel()) || "GT03A".equals(car.getModel())){
        				stauts_tv.setText("运动"+"("+activity.dirResults.get(i)+")");
        			}else{
        				stauts_tv.setText("行驶"+"("+activity.dirResults.get(i)+")");
        			}
        			stoptime_tv.setText(car.getSpe()+"km/h");
        		}else if(Integer.parseInt(car.getStoptime())>0&&Integer.parseInt(car.getStoptime())<=120){
        			//設置暫停
        			stauts_tv.setText("暂停");
        			// A stoptime of 1 to 120 counts as a pause, so no duration is shown. A
        			// negative stoptime matches none of the three branches and leaves the labels
        			// from the previous tap.
        			stoptime_tv.setText("");
        		}else if(Integer.parseInt(car.getStoptime())>120){
        			//設置停止
        			stauts_tv.setText("停止");
        			String value=SystemUtil.SecToDay(Integer.parseInt(car.getStoptime()));
        			stoptime_tv.setText(value);
        		}	
        	}

        }catch (ParseException e) {
			// Only a ParseException from showTime is caught here, and the fields below are still
			// filled.
			e.printStackTrace();
		}
        
        speed_tv.setText(car.getGpstime());
        
        TextView address_tv=(TextView) activity.popView.findViewById(R.id.ecar_tv_address_values);
        String address=activity.results.get(i);
        address_tv.setText(address);
        Button closeBtn=(Button) activity.popView.findViewById(R.id.ecar_detail);
        
        // Each tap installs a new listener in place of the old one; it only hides the shared
        // popup.
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.popView.setVisibility(View.GONE);
			}
		});
        
        // Returning true marks the tap as handled.
        return true;
    }
    
}
