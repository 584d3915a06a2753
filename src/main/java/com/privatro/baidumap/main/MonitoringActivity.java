/*
 * Shows every car from the application's list on one map, each with a marker picked by model,
 * heading and online state, plus a hidden popup view and a satellite/map toggle. onCreate sets up
 * the map manager and layout, then initMapView configures the map and calls locationCar once per
 * car. locationCar corrects the coordinates, adds a marker to the shared CarOverItem overlay and
 * starts a thread that writes the car's address into a reserved slot of results. Each finished
 * lookup sends Query_Completed to monitorHandler, which also receives Query_Start before the first
 * car is placed.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.CarOverItem;
import com.privatro.baidumap.handler.MonitorHandler;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.util.SystemUtil;
import com.privatro.baidumap.view.TitleView;
import com.privatro.baidumap.view.ZoomControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 多车监控类
 */

public class MonitoringActivity extends Activity{
	
	
	public MapView mMapView;
	public MonitorHandler monitorHandler;
	private MapController mapController;
	private MainApplication app;
	private CarOverItem carOverItem;
	/**
	 * Marker drawable for the car being placed; initOverlayItem sets it and locationCar reads it
	 * right after, so the two calls must stay in that order.
	 */
	Drawable marker;
	
	/**
	 * Last raw "dir" value read by getParseAddress.
	 */
	private String dirVar; 
	private String flag;
	private Car car = null;
	public String address;
	public View popView;
	/**
	 * Car count, taken from carList when the list is read.
	 */
	private int length;
	/**
	 * Corrected latitude of the car last passed to locationCar; longitude below is the same for
	 * the other axis.
	 */
	public Double latitude;
	public Double longitude;
	/**
	 * Map point of the car last placed; each call to locationCar also recenters the map on it, so
	 * the last car in the list ends up centred.
	 */
	private GeoPoint gp;
    
	private static final String TAG = MonitoringActivity.class.getSimpleName();
	private List<Car> carList = null;
	/**
	 * One address per car in placement order, written by background threads, hence the
	 * synchronized wrapper.
	 */
	public List<String> results = null;
	/**
	 * Direction texts: locationCar adds one per car, and getParseAddress adds more parsed from a
	 * SOAP reply.
	 */
	public  List<String> dirResults;
	/**
	 * Preference store named "CarGps"; its "mode" key records which map mode the toggles last
	 * chose.
	 */
	private SharedPerenceHelper perenceHelper = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		app = (MainApplication)getApplication();
		// The shared map manager is created only once per process and before the layout holding
		// the map view is inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MainApplication.MyGeneralListener());
		}
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_map);
		overridePendingTransition(R.anim.translucent_enter,R.anim.translucent_exit);
		
		initMapView();
		// Runs after initMapView because it adds its view to mMapView.
		showBubble();
	}
	
	
	/**
     * 初始化地图控件 
     */
    private void initMapView(){
    	
    	// Threads started in locationCar call set on this list while the UI thread appends to it.
    	results = Collections.synchronizedList(new ArrayList<String>());
		dirResults = new ArrayList<String>();
		
		monitorHandler = new MonitorHandler(this);
    	perenceHelper = new SharedPerenceHelper(MonitoringActivity.this, "CarGps");
    	mMapView = (MapView) findViewById(R.id.map_view);
    	
    	//关闭内置缩放控件，使用自定义的缩放控件
    	mMapView.setBuiltInZoomControls(false);
    	// Default marker with bounds set, used only to build the overlay; each car's own marker
    	// comes from initOverlayItem.
    	Drawable marker = getResources().getDrawable(R.drawable.run_zd);
    	marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
    	carOverItem = new CarOverItem(marker, mMapView,MonitoringActivity.this);
    	mapController = mMapView.getController();
    	mapController.setZoom(13.0F);//设置缩放级别
    	mMapView.setSatellite(false);
    	
    	TitleView title = (TitleView) findViewById(R.id.title_view2);
		title.setCenterText("多车监控");
		title.hiddenRight();
		title.setLeftbtnClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClickListener(View view) {
				Intent intent = new Intent(MonitoringActivity.this,MainTabActivity.class);
				intent.putExtra("firstFlag", false);
				startActivity(intent);
				finish();
			}
		});
    	ZoomControlView zoomcontrol = (ZoomControlView)findViewById(R.id.myZoomControl);
		zoomcontrol.setMapView(mMapView);
    	
    	// Sent before the cars are placed, so Query_Start precedes every Query_Completed sent from
    	// the address threads.
    	monitorHandler.sendEmptyMessage(ProcessStatus.Query_Start);
    	carList = app.getNewList();
    	length = carList.size();
    	//定位车辆并取得车辆的经纬度
    	if(carList !=null){
    		for(int i = 0; i < length; i++){
    		car = carList.get(i);
    		Log.v(TAG, "lat:"+car.getLat()+",lon:"+car.getLon());
    		locationCar(car);
    		}
    	}
    	
    	
		// 地图模式切换
    		ImageView satellite = (ImageView) findViewById(R.id.satellit);
        	satellite.setVisibility(View.VISIBLE);
    		satellite.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Toggles by the stored value, not the map's current state: a stored map mode
    				// switches to satellite, and any other value, including none, switches to map.
    				String mode = perenceHelper.getString("mode");
        		
    				if ("地图模式".equals(mode)) {
    					mMapView.setSatellite(true);
    					perenceHelper.putString("mode", "卫星模式");
    				} else {
    					mMapView.setSatellite(false);
    					perenceHelper.putString("mode", "地图模式");
    				}
    			}
    		});
    }
    
    public void  getParseAddress(SoapObject obj){
		//得到返回对象后对返回的值进行处理，解析dir
				SoapObject s = (SoapObject) obj.getProperty(0);
				SoapObject s1 = (SoapObject)s.getProperty(0);
				for(int i = 0;i < s1.getPropertyCount();i++){
					Object test = s1.getProperty(i);
					if(test instanceof SoapObject ){
						SoapObject s2 = (SoapObject)test;
						//对detail的值进行获取
						dirVar = s2.getProperty("dir").toString();
						dirResults.add(SystemUtil.getDir(dirVar));
					}
				}
		monitorHandler.sendEmptyMessage(ProcessStatus.Query_Completed);
		
	}
    /**
	 * 
	 * 在地图上显示车辆位置
	 * @param c 
	 * 
	 */
	private void locationCar(Car c) {
		//车辆的基站坐标
		Double blat = Double.parseDouble(c.getBlat());
		Double blat1 = Double.parseDouble(c.getBlat1());
		Double blon= Double.parseDouble(c.getBlng());
		Double blon1 = Double.parseDouble(c.getBlng1());
		//车辆的gps坐标
		latitude = Double.parseDouble(c.getLat());
		longitude = Double.parseDouble(c.getLon());
		//坐标修正
		latitude = latitude + ((blat1-blat)/0.01*(latitude - (int) (latitude * 100) / 100.0) + blat);
		longitude = longitude + ((blon1-blon)/0.01*(longitude - (int) (longitude * 100) / 100.0) + blon);
		//获取车辆的运动方向，并设置方向图标
		gp = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
		mapController.setCenter(gp);
		dirResults.add(SystemUtil.getDir(c.getDir()));
		
		initOverlayItem(c);
		
		OverlayItem oItem = new OverlayItem(gp,c.gettName(),c.getT_id());
		oItem.setMarker(marker);
		carOverItem.addOverlayItem(oItem);
		
		carOverItem.addItem(oItem);
		// Clearing and re-adding the same CarOverItem keeps one overlay instance on the map
		// holding every car added so far.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(carOverItem);
        mMapView.refresh();
        
        
		//通过网络请求解析地址
        final String path="http://geo.tracker.example/o.jsp?i="+Double.parseDouble(c.getLon())+","+Double.parseDouble(c.getLat())+",0";
        // Reserving the slot with "" before the thread starts lets each thread write its own index
        // even when lookups finish out of order.
        final int index = results.size();
        results.add("");
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				results.set(index, SystemUtil.getAddress(path));
				monitorHandler.sendEmptyMessage(ProcessStatus.Query_Completed);
			}
		}).start();
		
	}
    /**
	 * 
	 * 根据车辆的类型
	 * 给报警车辆和离线车辆设置不同的图标
	 * @param c
	 */
	public void  initOverlayItem(Car c){
		//获取车辆型号
		String modelVar = c.getModel();
		int[][] sjc = Constant.sjc;
		String imgname = c.getCarImg();
		String flag = imgname.substring(0, imgname.indexOf("."));
		int[][] img = null;
		//根据不同的型号显示不同的车标图片
		if ("GT03A".equals(modelVar) || "GT03C".equals(modelVar)) {
			img = Constant.ren;
		}else if("ET100".equals(modelVar) ||"GT05C".equals(modelVar) || "GT02D电动车".equals(modelVar)){
			img = Constant.ddc;
		}else if ("105".equals(flag)) {
			img = Constant.ren;
		}else if ("103".equals(flag) || "104".equals(flag)) {
			img = Constant.ddc;
		}else {
			img = sjc;
		}
		// Eight 45° sectors centred on 0, 45 … 315 pick the row, and getMarker picks the column.
		// For example, dir 100 falls in 67.5 ≤ dir < 112.5, so row 2 is used.
		Float dir = Float.parseFloat(c.getDir());
		//根据行驶方向选择图标
		if ((dir < 22.5) || dir >= 337.5) {
			marker = getResources().getDrawable(img[0][getMarker(c)]);
		}else if (22.5 <= dir && dir < 67.5) {
			marker = getResources().getDrawable(img[1][getMarker(c)]);
		}else if (67.5 <= dir && dir < 112.5) {
			marker = getResources().getDrawable(img[2][getMarker(c)]);
		}else if (112.5 <= dir && dir < 157.5) {
			marker = getResources().getDrawable(img[3][getMarker(c)]);
		}else if (157.5 <= dir && dir < 202.5) {
			marker = getResources().getDrawable(img[4][getMarker(c)]);
		}else if (202.5 <= dir && dir < 247.5) {
			marker = getResources().getDrawable(img[5][getMarker(c)]);
		}else if (247.5 <= dir && dir < 292.5) {
			marker = getResources().getDrawable(img[6][getMarker(c)]);
		}else if (292.5 <= dir && dir < 337.5) {
			marker = getResources().getDrawable(img[7][getMarker(c)]);
		}
	}
	
	/**
	 * Returns the icon column for the car's state. A gap over 900 from showTime gives 0 when bit
	 * 0x40 is set in both ctrl and stat, else 2. Otherwise a stop time of 120 or less gives 1 and
	 * a larger one gives 0. A parse failure returns -1.
	 */
	private int getMarker(Car c){		
		try{
			//死亡离线   
			if(SystemUtil.showTime(c.getNowTime(),c.getGpstime())>900){   
				if(((Integer.parseInt(c.getCtrl())&0x40)==0x40) && ((Integer.parseInt(c.getStat())&0x40)==0x40)){
					return 0;
				}else{
					return 2;
				}
			}			
			else if(Integer.parseInt(c.getStoptime())<=120){ 
				//在线,高速也用行驶图标
				return 1;
			}
			//在线停车 
			else if(Integer.parseInt(c.getStoptime())>0){
				return 0;
			}
			return -1;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    return -1;
	}
	
	/**
	 * 底部的气泡
	 */
	private void showBubble() {
		// Inflated once and added to the map hidden; its detail button gets its background here.
		popView = super.getLayoutInflater().inflate(R.layout.ecar_map_overlay_popup, null);
        // 81 = 底部居中
        MapView.LayoutParams layoutParam = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, null, 0, -46, 81);
        mMapView.addView(popView, layoutParam);
        Button detailsBtn = (Button)popView.findViewById(R.id.ecar_detail);
        detailsBtn.setBackgroundResource(R.drawable.chick_details);
        popView.setVisibility(View.GONE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int menuId = item.getItemId();
		// Same toggle rule as the satellite image, and this handler also retitles the menu item to
		// the mode it switched to.
		String mode = perenceHelper.getString("mode");
        
		switch (menuId) {
		//地图模式的切换
		case Menu.FIRST+1:
			if ("地图模式".equals(mode)) {
				mMapView.setSatellite(true);
				item.setTitle("卫星模式");
				perenceHelper.putString("mode", "卫星模式");
			} else {
				mMapView.setSatellite(false);
				item.setTitle("地图模式");
				perenceHelper.putString("mode", "地图模式");
			}
			break;
		default:
			break;
		}
		// Returns false whether or not the item was handled.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,MainTabActivity.class);
		intent.putExtra("firstFlag", false);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		// Map view lifecycle calls are forwarded from each matching activity callback.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

}
