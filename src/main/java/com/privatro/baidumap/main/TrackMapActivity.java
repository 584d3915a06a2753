/*
 * Shows one tracked vehicle on a Baidu map and keeps it current by polling a SOAP service every 10
 * seconds on a java.util.Timer thread. Each poll is parsed by getParseAddress into the string *Var
 * fields and the Car. The poll shifts the position by the server's offset values, appends the
 * point to points and posts progress codes to TrackMapHandler. The drawing and popup methods read
 * those same shared fields on the UI thread. Around this sit a popup menu, a history time picker,
 * the user's own location, a base-station circle and fence notifications. Almost every way off the
 * screen cancels the timer before finishing, and a cancelled java.util.Timer cannot be scheduled
 * again.
 */
package com.privatro.baidumap.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.Symbol.Stroke;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.CarOverlay;
import com.privatro.baidumap.handler.TrackMapHandler;
import com.privatro.baidumap.location.LocationService;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.service.HintService;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.util.SystemUtil;
import com.privatro.baidumap.util.Telephony;
import com.privatro.baidumap.view.TitleView;
import com.privatro.baidumap.view.TitleView.OnLeftClickListener;
import com.privatro.baidumap.view.TitleView.OnRightClickListener;
import com.privatro.baidumap.view.ZoomControlView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class TrackMapActivity extends Activity {
	
	private static final String TAG = TrackMapActivity.class.getSimpleName();
	/**
	 * Taken from the singleton while the object is being built, so that username and pwd below can
	 * read it; onCreate replaces it with the Application object.
	 */
	private MainApplication app = MainApplication.getInstance();
	// 用户信息接口(username和md5pwd串)
	private final String username = app.getUserName();
	/**
	 * Both credentials are captured once at construction, and every web service call made from
	 * this screen reuses them.
	 */
	private final String pwd = app.getMd5pwd();
	// 地图的控制器类
	private MapController mMapController = null;
	// 首选参数类
	private SharedPerenceHelper perenceHelper = null;
	// 车辆的实体类
	private Car car = null;
	/**
	 * Holds at most the one car marker, since initOverlayItem empties it before adding the new
	 * item.
	 */
	public CarOverlay carOverlay = null;
	// 车辆跟踪handler
	public TrackMapHandler trackMaphandler = null;
	// 地址集合
	public List<GeoPoint> points = null;
	// 百度地图的类
	public MapView mMapView = null;
	/** 弹出的Popuwindow */
	public View popView = null;
	/** 定位时弹出的Pop */
	public View locationView = null;
	/** 车辆点非弹出窗口 */
	public GeoPoint carPoint = null;
	// 当前定位 标示
	private boolean flag=true;
	/**
	 * Assigned nowhere in the shown code.
	 */
	private GeoPoint localPoint=null; 
	/** 当前显示模式标示 */
	String flagMap = "True";
	/** 当前是否定位 */
	boolean flagLoction = true;
	/**
	 * "True" means the next location fix should recenter and zoom so that both the user and the
	 * car fit. The listener sets it to "False" after the first fix, and turning the location
	 * button off sets it back to "True".
	 */
	String param = "True";
	/** 车辆动态位置轨迹 */
	Timer timer = new Timer();
	/** 基站显示标志 */
	private int stationFlag=0;
	/**
	 * Despite the comment, this holds the server's "stoptime" value, an integer count that
	 * getMarker, initPopview and init read as seconds.
	 */
	String statusVar = "";	//车辆状态标志
	String speedVar = "";	//车辆速度标志
	String gpstimeVar = "";	//车辆上传时间标志
	String modelVar = "";	//车辆类型标志
	String dirVar = ""; 	//车辆图片方向标志
	String addressVar = "";	//车辆地址标志
	String latVar = "";		//车辆纬度标志
	String lonVar = "";		//车辆经度标志
	String ctrlVar = "";	//车辆ctrl标志
	String statVar = "";	//车辆stat标志
	/**
	 * The four b* strings are the offset pair used by the coordinate correction in getParseAddress
	 * and showStation, and they are forwarded to the fence, street-view and history screens.
	 */
	String blngVar = "";
	String blng1Var = "";
	String blatVar = "";
	String blat1Var = "";
	/**
	 * The server's current time; it is paired with gpstimeVar in SystemUtil.showTime to decide
	 * whether the device is offline.
	 */
	String nowtimeVar = "";
	/**地址变量*/
	public String address;
	/**
	 * The single polling task, scheduled in initMapView.
	 */
	MyTimerTask myTask = null;
	/**图标变量*/
	Drawable marker = null;
	/**测试布尔值*/
	boolean rtn = false;
	/**
	 * Not read anywhere in the shown code.
	 */
	public boolean isOpen = true;
	/**
	 * Toggle for the location button: true means the next click starts locating, and false means
	 * the next click stops it.
	 */
	boolean cur = true;
	/** 当前位置集合 */
	LocationData locData = null;
	/** 定位区域图 */
	MyLocationOverlay myLocationOverlay = null;
	/**
	 * Null until the first poll finishes parsing, then the corrected latitude of the car.
	 */
	Double latitude;
	Double longitude;
	// 百度地图的客户端
	LocationClient mLocClient;
	//定位
	private LocationService locationService;
	private ImageView imgv_start_location = null;
	/**
	 * Written by the base-station request thread just before station_location is posted, so the
	 * handler can pick up the response.
	 */
	public SoapObject tempSo;

	//围栏广播接收
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println(intent.getAction());
			//先判断是否为正确的Intent信息
			if("com.seven.broadcast".equals(intent.getAction())){
				// A missing "flag" extra defaults to 3, which matches neither branch and so shows
				// nothing; 1 means the device entered the fence and 2 means it left.
				int type = intent.getIntExtra("flag", 3);
				String title = "围栏消息";
				if (1 == type){
					// The car's speed comes from the most recent poll, because getParseAddress
					// writes it into the Car.
					String info = "您名下的设备("+car.gettName()+")以"+car.getSpe()+"km/h速度驶入围栏";
					showNotification(title, info);
				}else if(2 == type){
					String info = "您名下的设备("+car.gettName()+")以"+car.getSpe()+"km/h速度驶出围栏";
					showNotification(title, info);
				}
			}
		}	
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, since Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (MainApplication) this.getApplication();
		// Creates the map manager only once per process, so that it exists before the layout
		// holding the MapView is inflated on the next line.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MainApplication.MyGeneralListener());
		}
		setContentView(R.layout.bcx_map);
		this.overridePendingTransition(R.anim.translucent_enter, R.anim.translucent_exit);
		// Runs after setContentView because it looks up the map and zoom views by id; it also
		// starts the polling timer.
		initMapView();
		// 实例化TitleView
		TitleView titleView = (TitleView) findViewById(R.id.title_view2);
		titleView.setCenterText("车辆跟踪");
		titleView.setRightImage(R.drawable.title_more);
		// 加载布局文件
		View popuView = getLayoutInflater().inflate(R.layout.popuwindow, null); // 加载菜单布局文件
		final PopupWindow mPopupWindow = new PopupWindow(popuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true); // 使其聚集
		mPopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
		mPopupWindow.update();

		// PopupWindow needs a non-null background for outside touches to dismiss it; the drawable
		// set on the next line is the one that ends up in use.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		// 左边按钮点击后退
		titleView.setLeftbtnClickListener(new OnLeftClickListener() {
			@Override
			public void onClickListener(View ImageButton) {
				// CLEAR_TOP brings back an existing MainTabActivity instead of stacking a new one,
				// and firstFlag=false is handed to it.
				Intent intent = new Intent(TrackMapActivity.this, MainTabActivity.class);
	            intent.putExtra("firstFlag", false);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            // Stops polling before finishing so that no background request posts to a handler
	            // whose activity is gone.
	            timer.cancel();
				mPopupWindow.dismiss();
				finish();
			}
		});
		// 显示更多
		titleView.setRightBtnClickListener(new OnRightClickListener() {
			@Override
			public void onClickListener(View v) {
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}else{
					mPopupWindow.showAsDropDown(v);
				}
			}
		});
		// 设备详细信息
		TextView detailsOrTransfer = (TextView) popuView.findViewById(R.id.track_details);
		OnClickListener details = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent details = new Intent(TrackMapActivity.this, DetailsActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole Car, which has the fields refreshed by the last poll.
				bundle.putSerializable("myCar", car);
				details.putExtras(bundle);
				TrackMapActivity.this.startActivity(details);
				timer.cancel();
				mPopupWindow.dismiss();
				finish();
			}
		};
		OnClickListener transfer = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrackMapActivity.this,TerminalTransferActivity.class);
        		intent.putExtra("currentId", app.getUserName());
        		intent.putExtra("currentTerminal", car.gettName());
        		intent.putExtra("tid", car.getT_id());
        		intent.putExtra("vipId", app.getUserID());
        		intent.putExtra("roleId", app.getRoleId());
        		TrackMapActivity.this.startActivity(intent);
        		timer.cancel();
        		mPopupWindow.dismiss();
        		finish();
			}
		};
		
		// The role and user id decide which popup entries appear: role "" or "9", or role "5" for
		// one specific user id, get details only, and every other combination also gets device
		// transfer.
		String r_id = app.getRoleId();
		String userId = app.getUserID();
		
		TextView terminalTransfer = (TextView) popuView.findViewById(R.id.terminal_transfer);
		TextView hengxian = (TextView) popuView.findViewById(R.id.hengxian);
		if("".equals(r_id)||"9".equals(r_id)){
			detailsOrTransfer.setText("详细信息");
			detailsOrTransfer.setOnClickListener(details);
			terminalTransfer.setVisibility(View.GONE);
    		hengxian.setVisibility(View.GONE);
		}else if("5".equals(r_id) && "34910".equals(userId)){
			detailsOrTransfer.setText("详细信息");
			detailsOrTransfer.setOnClickListener(details);
			terminalTransfer.setVisibility(View.GONE);
    		hengxian.setVisibility(View.GONE);
		}else{
			detailsOrTransfer.setText("详细信息");
			detailsOrTransfer.setOnClickListener(details);
			terminalTransfer.setText("设备转移");
			terminalTransfer.setOnClickListener(transfer);
		}
		
		// 电子围栏
		TextView ele_fence = (TextView) popuView.findViewById(R.id.ele_fence);
		// The fence, command, street-view and replay entries are hidden here, but their listeners
		// are still attached in case they are shown again.
		ele_fence.setVisibility(View.GONE);
		ele_fence.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent details = new Intent(TrackMapActivity.this, FenceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("t_id", car.getT_id());
				bundle.putString("sn", car.getSn());
				bundle.putString("vip_id", car.getVip_id());
				bundle.putString("tname", car.gettName());
				// latitude and longitude are boxed Doubles and stay null until the first poll has
				// been parsed.
				bundle.putDouble("lat", latitude);
				bundle.putDouble("lng", longitude);
				bundle.putString("blat", car.getBlat());
				bundle.putString("blat1", car.getBlat1());
				bundle.putString("blng", car.getBlng());
				bundle.putString("blng1", car.getBlng1());
				bundle.putString("modelVar", modelVar);
				bundle.putString("dirVar", dirVar);
				bundle.putString("carImage", car.getCarImg());
				bundle.putInt("statusflag", getMarker());
				details.putExtras(bundle);
				TrackMapActivity.this.startActivity(details);
				timer.cancel();
				mPopupWindow.dismiss();
				finish();
			}
		});
		// 指令设置
		TextView send_order = (TextView) popuView.findViewById(R.id.send_order);
		send_order.setVisibility(View.GONE);
		send_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String model = car.getModel();
				String ctrl = car.getCtrl();
				// The result is thrown away; the call's only effect is a NumberFormatException
				// when ctrl isn't a whole number, before any screen opens.
				Integer.parseInt(ctrl);
				Log.v(TAG, "型号:" + model);
				// 车辆状态
				String status = ((TextView) popView.findViewById(R.id.ecar_status_value)).getText().toString();
				// 传递的参数
				Bundle data = new Bundle();
				data.putString("sn", car.getSn());
				data.putString("model", model);
				data.putString("stat", car.getStat());
				data.putString("ctrl", ctrl);
				data.putString("speed", car.getSpe());
				data.putString("comm", car.getComm());
				data.putString("tname", car.gettName());
				data.putString("version", car.getVersions());
				if (status.equals("离线")) {
					Toast toast = Toast.makeText(TrackMapActivity.this, "设备已离线,无法下发指令", 1000);
					toast.show();
					mPopupWindow.dismiss();
				} else {
					// A sleeping device can still take commands if it is a GT03C, in which case
					// GT06Activity receives sleep=true; any other model is refused with a toast.
					if (status.equals("休眠")) {
						mPopupWindow.dismiss();
						if(!"GT03C".equals(model)){
							Toast toast = Toast.makeText(TrackMapActivity.this, "设备已休眠,无法下发指令", 1000);
							toast.show();
							return;
						}else{
							data.putBoolean("sleep", true);
						}
					}
					Intent orderIntent = new Intent(TrackMapActivity.this, GT06Activity.class);
					orderIntent.putExtras(data);
					TrackMapActivity.this.startActivity(orderIntent);
					timer.cancel();
					mPopupWindow.dismiss();
					finish();
				}
			}
		});
		//街景地图
		TextView streeView = (TextView) popuView.findViewById(R.id.stree_map);
		streeView.setVisibility(View.GONE);
		streeView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TrackMapActivity.this, StreeViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", latitude);
				bundle.putDouble("lng", longitude);
				bundle.putString("blat", car.getBlat());
				bundle.putString("blat1", car.getBlat1());
				bundle.putString("blng", car.getBlng());
				bundle.putString("blng1", car.getBlng1());
				it.putExtras(bundle);
				mPopupWindow.dismiss();
				timer.cancel();
				startActivity(it);
				finish();
			}
		});
		//轨迹回放
		TextView replay = (TextView) popuView.findViewById(R.id.replay);
		replay.setVisibility(View.GONE);
		replay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrackMapActivity.this,SelectTimeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gpstime", car.getGpstime());
				bundle.putString("stoptime", car.getStoptime());
				intent.putExtras(bundle);
				// NEW_TASK starts the replay screen in its own task, unlike the other entries
				// here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TrackMapActivity.this.startActivity(intent);
				timer.cancel();
				mPopupWindow.dismiss();
				finish();
			}
		});
		imgv_start_location = (ImageView)findViewById(R.id.imgv_start_location);
		// Starts with the idle location icon; locationPeople switches between the two icons.
		imgv_start_location.setImageResource(R.drawable.location2);
		
	}
	
	//显示通知消息
	@SuppressLint("NewApi")
	public void showNotification(String title, String info){
		//创建一个通知管理
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds a notification that opens MainTabActivity when tapped and vibrates once for 1000
		// ms with no initial delay.
		Notification.Builder builder = new Notification.Builder(this);
		//跳转意图intent
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), R.string.app_name, 
				new Intent(this, MainTabActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		//消息的图标
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.iconner));
		// The title, text and intent are applied after build through setLatestEventInfo rather
		// than on the builder.
		Notification notification = builder.build();
		notification.setLatestEventInfo(getApplicationContext(), title, info, pendingIntent);
		long[] patter = {0,1000};
		notification.vibrate = patter;
		//启动通知
		notificationManager.notify(R.string.app_name, notification);
	}

	// ////////////////初始化百度MapView////////////////////////////
	private void initMapView() {
		// Sets up the map at zoom 18, picks the first car from the application's list, starts
		// HintService for that car and schedules polling. The popup bubble's actions are wired at
		// the end.
		perenceHelper = new SharedPerenceHelper(this, "CarGps");
		points = new ArrayList<GeoPoint>();
		trackMaphandler = new TrackMapHandler(this);
		// 将的wapMap的popuwindown载入到该对象中
		popView = getLayoutInflater().inflate(R.layout.ecar_map_overlay_popup, null);
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.setBuiltInZoomControls(false); // 禁用内置的缩放控件
		ZoomControlView mZoomControlView = (ZoomControlView) findViewById(R.id.myZoomControl);
		mZoomControlView.setMapView(mMapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(18);
		// The bounds must be set before the drawable is handed to the overlay, or it draws with
		// zero size.
		Drawable marker = getResources().getDrawable(R.drawable.sjc_run_zd); // 得到需要标在地图上的资源
		//设置图层的区域
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		//设置覆盖物
		carOverlay = new CarOverlay(marker, mMapView, TrackMapActivity.this);
		// Assumes the application list holds at least one car; this screen always tracks the first
		// entry.
		car = app.getNewList().get(0);
		Log.v(TAG, "sn:" + car.getSn());
		startService(new Intent(this, HintService.class).putExtra("t_id", car.getT_id()).putExtra("sn", car.getSn()));
		//地图模式设置
		flagMap = perenceHelper.getString(car.getT_id());
		if ("True".equals(flagMap)) {
			mMapView.setSatellite(true);
		} else {
			mMapView.setSatellite(false);
		}
		// Posted before the first poll so the handler can show that a query has started.
		trackMaphandler.sendEmptyMessage(ProcessStatus.Query_Start);
		
		myTask = new MyTimerTask(car);
		// The first run comes after 1 ms and then every 10 s. Each run blocks on a network call on
		// the Timer's single thread, so a slow call delays the next one.
		timer.scheduleAtFixedRate(myTask, 1, 10 * 1000); // 每隔10s更新一次车辆位置
		// 透明的地图控件
		mMapView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popView.setVisibility(View.GONE);
			}
		});
		
		//设置弹出控件的功能及权限
		String roleId = app.getRoleId();
		// A roleId of "9" marks a trial account, and the bubble's command and fence actions refuse
		// to run for it.
		setMyClickListener(popView, roleId);
	}

	// 初始化弹出气泡 查看历史和点名
	public void setMyClickListener(View popView, String roleId){
		
		// Wires the bubble above the car: history opens a time-range picker, order opens the
		// command screen and fence opens the fence screen. Role "9" is refused for the last two.
		View quickly = popView.findViewById(R.id.quickly);
		quickly.setVisibility(View.VISIBLE);
		View border = popView.findViewById(R.id.border);
		border.setVisibility(View.VISIBLE);
		
		TextView history = (TextView)popView.findViewById(R.id.another_history);
		TextPaint tp = history.getPaint();
		tp.setColor(Color.parseColor("#ffffff"));
		tp.setAntiAlias(true);
		history.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//打开新的activity
				View view = getLayoutInflater().inflate(R.layout.track_select_time, null);
			    AlertDialog.Builder builder = new AlertDialog.Builder(TrackMapActivity.this); 
			    builder.setView(view);
			    AlertDialog ad = builder.create();
			    ad.show();
			    // Width is changed after show(), because the dialog's window attributes are only
			    // used once it is showing; 680 is in pixels.
			    LayoutParams wl = ad.getWindow().getAttributes();
			    wl.width = 680;
			    ad.getWindow().setAttributes(wl);
			    setOnTimelistListener(view, ad);
			}
		});
		
		TextView order = (TextView)popView.findViewById(R.id.another_order);
		tp = order.getPaint();
		tp.setColor(Color.parseColor("#ffffff"));
		tp.setAntiAlias(true);
		order.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//体验账户不能进行命令设置
				if("9".equals(roleId)){
					Toast toast= Toast.makeText(TrackMapActivity.this, "体验账户不能进行命令设置!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP,0,160);
					toast.show();
				}else{
					String model = car.getModel();
					String ctrl = car.getCtrl();
					// As with the popup menu's copy, this only throws if ctrl isn't an integer;
					// the result is unused.
					Integer.parseInt(ctrl);
					Log.v(TAG, "型号:" + model);
					// 车辆状态
					String status = ((TextView) popView.findViewById(R.id.ecar_status_value)).getText().toString();
					// 传递的参数
					Bundle data = new Bundle();
					data.putString("sn", car.getSn());
					data.putString("model", model);
					data.putString("stat", car.getStat());
					data.putString("ctrl", ctrl);
					data.putString("speed", car.getSpe());
					data.putString("comm", car.getComm());
					data.putString("tname", car.gettName());
					data.putString("version", car.getVersions());
					if (status.equals("离线")) {
						Toast toast = Toast.makeText(TrackMapActivity.this, "设备已离线,无法下发指令", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						if (status.equals("休眠")) {
							if(!"GT03C".equals(model)){
								Toast toast = Toast.makeText(TrackMapActivity.this, "设备已休眠,无法下发指令", Toast.LENGTH_SHORT);
								toast.show();
								return;
							}else{
								data.putBoolean("sleep", true);
							}
						}
						Intent orderIntent = new Intent(TrackMapActivity.this, GT06Activity.class);
						orderIntent.putExtras(data);
						TrackMapActivity.this.startActivity(orderIntent);
						timer.cancel();
						finish();
					}
				}
			}
		});
		
		TextView fence = (TextView)popView.findViewById(R.id.another_fence);
		tp = fence.getPaint();
		tp.setColor(Color.parseColor("#ffffff"));
		tp.setAntiAlias(true);
		fence.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				//体验账户不能查看电子围栏
				if("9".equals(roleId)){
					Toast toast= Toast.makeText(TrackMapActivity.this, "体验账户不能查看电子围栏!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP,0,160);
					toast.show();
				}else{
					Intent details = new Intent(TrackMapActivity.this, FenceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("t_id", car.getT_id());
					bundle.putString("sn", car.getSn());
					bundle.putString("vip_id", car.getVip_id());
					bundle.putString("tname", car.gettName());
					bundle.putDouble("lat", latitude);
					bundle.putDouble("lng", longitude);
					bundle.putString("blat", car.getBlat());
					bundle.putString("blat1", car.getBlat1());
					bundle.putString("blng", car.getBlng());
					bundle.putString("blng1", car.getBlng1());
					bundle.putString("modelVar", modelVar);
					bundle.putString("dirVar", dirVar);
					bundle.putString("carImage", car.getCarImg());
					bundle.putInt("statusflag", getMarker());
					details.putExtras(bundle);
					TrackMapActivity.this.startActivity(details);
					timer.cancel();
					finish();
				}
				
			}
		});
	}
	
	// 时间选择监听
	public void setOnTimelistListener(View view, AlertDialog dialog) {
		// Each quick choice builds the same four-part string: date, start time, end time, date.
		// For example, today gives "yyyy-MM-dd,00:00:00,23:59:59,yyyy-MM-dd" with the current
		// date, and the custom dialog gives HH:mm times such as "…,08:00,10:30,…".
		LinearLayout today_ll = (LinearLayout) view.findViewById(R.id.today_history);
		LinearLayout yesterday_ll = (LinearLayout) view.findViewById(R.id.yesterday_history);
		LinearLayout before_ll = (LinearLayout) view.findViewById(R.id.before_history);
		LinearLayout diy_ll = (LinearLayout) view.findViewById(R.id.yoi_history);

		today_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date());
				String dateTime = date + ",00:00:00,23:59:59,"+date;
				getTimeToHistory(dateTime);

			}

		});

		yesterday_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				// Calendar.add rolls over month and year boundaries, so one day back from the
				// first of a month gives the last day of the previous month.
				cal.add(Calendar.DATE, -1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(cal.getTime());
				String dateTime = date + ",00:00:00,23:59:59," + date;
				getTimeToHistory(dateTime);
			}
		});

		before_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.DATE, -2);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(cal.getTime());
				String dateTime = date + ",00:00:00,23:59:59," + date;
				getTimeToHistory(dateTime);
			}

		});

		diy_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				View selectedTime = getLayoutInflater().inflate(R.layout.select_time, null);
				final Dialog myDialog = new Dialog(TrackMapActivity.this, R.style.MyDialog);
				myDialog.setContentView(selectedTime);
				myDialog.setCancelable(true);
				myDialog.setCanceledOnTouchOutside(false);
				LayoutParams wl = myDialog.getWindow().getAttributes();
				// The custom dialog takes 80% of the screen width.
				wl.width = (int) (getResources().getDisplayMetrics().widthPixels*0.8);
				myDialog.getWindow().setAttributes(wl);
				myDialog.show();
				et_date = (EditText)selectedTime.findViewById(R.id.et_date);
				et_starttime = (EditText)selectedTime.findViewById(R.id.et_starttime);
				et_endtime = (EditText)selectedTime.findViewById(R.id.et_endtime);
				
				et_date.setOnClickListener(showTimeListener);
				et_starttime.setOnClickListener(showTimeListener);
				et_endtime.setOnClickListener(showTimeListener);
				
				// Must run after the three EditText fields above are assigned, because it writes
				// default values into them.
				init();
				Button custom_cancle = (Button) selectedTime.findViewById(R.id.custom_cancel);
				custom_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				Button custom_ok = (Button) selectedTime.findViewById(R.id.custom_ok);
				custom_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						Date ftime1 = null;
						Date ftime2 = null;
						String date = et_date.getText().toString();
                        String time = et_starttime.getText().toString();
                        String time2 = et_endtime.getText().toString();
						try {
							// Both times are parsed as HH:mm only, so the comparison ignores the
							// date; for example, 08:00 to 10:30 is accepted, and 10:30 to 08:00,
							// or equal times, shows the start-time message.
							ftime1 = sdf.parse(time);
							ftime2 = sdf.parse(time2);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
                        if (ftime1.before(ftime2)) {
                        	String dateTime = date + "," + time + "," + time2+","+date;
                        	getTimeToHistory(dateTime);
                        } else {
                            SystemUtil.showMessage(TrackMapActivity.this, R.string.toast_history_stime);
                        }
					}
				});
			}
		});
	}
	
	// 定制时间显示
	private EditText et_date;
	private EditText et_starttime;
	private EditText et_endtime;

	/**
	 * One listener shared by all three fields and told apart by view id; each picker opens at the
	 * current date or time and writes its choice back into the field.
	 */
	private OnClickListener showTimeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.et_date:
				Calendar calendarDate = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(TrackMapActivity.this, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1. Picking a date resets the
						// range to the whole day, 00:00 to 23:59.
						et_date.setText(year + "-" + SystemUtil.pad((monthOfYear + 1)) + "-" + SystemUtil.pad(dayOfMonth));
						et_starttime.setText("00:00");
						et_endtime.setText("23:59");
					}
				}, calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH));
				dpd.show();
				break;
			case R.id.et_starttime:
				Calendar calendarSTime = Calendar.getInstance();
				new TimePickerDialog(TrackMapActivity.this, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						et_starttime.setText(SystemUtil.pad(hourOfDay) + ":" + SystemUtil.pad(minute));
					}
				}, calendarSTime.get(Calendar.HOUR_OF_DAY), calendarSTime.get(Calendar.MINUTE), true).show();
				break;
			case R.id.et_endtime:
				Calendar calendarETime = Calendar.getInstance();
				new TimePickerDialog(TrackMapActivity.this, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						et_endtime.setText(SystemUtil.pad(hourOfDay) + ":" + SystemUtil.pad(minute));
					}
				}, calendarETime.get(Calendar.HOUR_OF_DAY), calendarETime.get(Calendar.MINUTE), true).show();
				break;
			}
		}
	};
	
	/**
	 * Fills the custom dialog with a two-hour window that ends when the car stopped. The end is
	 * gpstime minus stoptime seconds and the start is two hours before that; for example, a
	 * gpstime of 10:00 with stoptime 600 gives 07:50 to 09:50. It needs a poll to have filled
	 * gpstimeVar and statusVar.
	 */
	private void init(){
		String endtime = "";
		String starttime = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String gpstime = gpstimeVar;
		String stoptime = statusVar;
		try{
			long gt = SystemUtil.convertTime(gpstime);
			long st = Long.parseLong(stoptime);
			long endlong = gt - st*1000;
			long startlong = endlong - 2*3600*1000;
			endtime = sdf.format(endlong);
			starttime = sdf.format(startlong);
		}catch(Exception e){
			e.printStackTrace();
		}
		String[] starttimes = starttime.split(" ");
		String[] endtimes = endtime.split(" ");
		et_date.setText(starttimes[0]);
		et_starttime.setText(starttimes[1]);
		String[] starttimeSet = starttimes[1].split(":");
		// The clamp applies when the end hour is below the start hour. In that case the range
		// would wrap past midnight, so the end becomes 23:59 on the start's date. For example, a
		// start of 22:30 and an end of 00:30 become 22:30–23:59, and 23:10–01:10 23:10–23:59.
		if(Integer.parseInt(endtimes[1].split(":")[0]) < Integer.parseInt(starttimeSet[0])){
			endtimes[1] = "23:59";
		}
		et_endtime.setText(endtimes[1]);
		// TYPE_NULL keeps the soft keyboard away, so the values change only through the pickers
		// opened by showTimeListener.
		et_date.setInputType(InputType.TYPE_NULL); 
		et_endtime.setInputType(InputType.TYPE_NULL);
		et_starttime.setInputType(InputType.TYPE_NULL);
	}
	
	// 显示轨迹
	private void getTimeToHistory(String date) {
		// 设置历史轨迹
		timer.cancel();
		// Opens the history screen for the chosen range. The timer was cancelled first so that no
		// poll runs during the switch.
		Intent intent = new Intent(TrackMapActivity.this, HistoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("DateTime", date);
		// These are the car's stored coordinates, which getParseAddress never updates, unlike
		// gpstime and stoptime, which come from the last poll.
		bundle.putString("latitude", car.getLat());
		bundle.putString("longitude", car.getLon());
		bundle.putString("blat", car.getBlat());
		bundle.putString("blat1", car.getBlat1());
		bundle.putString("blng", car.getBlng());
		bundle.putString("blng1", car.getBlng1());
		bundle.putString("gpstime", gpstimeVar);
		bundle.putString("stoptime", statusVar);
		// Tells the history screen which screen it came from.
		bundle.putString("previous", "track");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	/**
     * 解析供应商接口提供的so接口对象
     * @param so  soapobject
     */
    public void getParseAddress(SoapObject so){
    	// The response nests as root → first property → first property, which holds one SoapObject
    	// per record. Each record overwrites all the *Var fields, so the last record wins. This
    	// runs on the Timer thread, so the fields it writes are later read on the UI thread.
    	SoapObject detailSoap = (SoapObject)((SoapObject)so.getProperty(0)).getProperty(0);
    	for(int i = 0; i < detailSoap.getPropertyCount(); i++){
			Object o = detailSoap.getProperty(i);
			if (o instanceof SoapObject) {
				SoapObject tempSoap = (SoapObject) o;
				latVar = tempSoap.getProperty("lat").toString();
				lonVar = tempSoap.getProperty("lon").toString();
				dirVar = tempSoap.getProperty("dir").toString();
				statusVar = tempSoap.getProperty("stoptime").toString();
				speedVar = tempSoap.getProperty("spe").toString();
				gpstimeVar = tempSoap.getProperty("gpstime").toString();
				modelVar = tempSoap.getProperty("model").toString();
				ctrlVar = tempSoap.getProperty("ctrl").toString();
				statVar = tempSoap.getProperty("stat").toString();
				blngVar = tempSoap.getProperty("blng").toString();
				blng1Var = tempSoap.getProperty("blng1").toString();
				blatVar = tempSoap.getProperty("blat").toString();
				blat1Var =  tempSoap.getProperty("blat1").toString();
				nowtimeVar = tempSoap.getProperty("nowtime").toString();
				car.setCtrl(ctrlVar);
				car.setStat(statVar);
				car.setSpe(speedVar);
				car.setSim(tempSoap.getProperty("sim").toString());
				car.setSimpwd(tempSoap.getProperty("simpwd").toString());
				car.setChepai(tempSoap.getProperty("chepai").toString());
				car.setComm(tempSoap.getProperty("comm").toString());
			}
		}
		
		// Parsed after the loop, so a response with no records reuses the values from the previous
		// poll, or throws on the first poll when they are still "".
		Double blat = Double.parseDouble(blatVar);
		Double blat1 = Double.parseDouble(blat1Var);
		Double blon = Double.parseDouble(blngVar);
		Double blon1 = Double.parseDouble(blng1Var);
		
		latitude = Double.parseDouble(latVar);
		longitude = Double.parseDouble(lonVar);
		
		// 按偏移量校正坐标
		latitude = (latitude + ((blat1 - blat) / ((1.00 - 0) / 100.00) * (latitude - (int) (latitude * 100) / 100.0) + blat));
		longitude = (longitude + ((blon1 - blon) / ((1.00 - 0) / 100.00) * (longitude - (int) (longitude * 100) / 100.0) + blon));
		Log.v(TAG, "Lat:" + latitude + ",Lon" + longitude);
		// GeoPoint takes microdegrees, so the degrees are scaled by 1e6 and truncated to int.
		carPoint = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
		// points grows by one each poll and is never cleared in this class, so drawLine traces the
		// whole session.
		points.add(carPoint);
		trackMaphandler.sendEmptyMessage(ProcessStatus.Query_Completed);
    }
    
    /**
     * Maps a circle radius in map units to a zoom level that fits it. The bands are <80→20,
     * 80–199→17, 200–499→16, 500–999→15, 1000–2999→14 and 3000–4999→13, with 12 for larger values;
     * for example, a range of 1200 halved to 600 gives 15.
     */
    private int zoomOk(int radius){
    	if(radius < 80){
			return 20;
		}else if(80 <= radius && radius < 200){
			return 17;
		}else if(radius >= 200 && radius < 500){
			return 16;
		}else if(radius >= 500 && radius < 1000){
			return 15;
		}else if(radius >= 1000 && radius < 3000){
			return 14;
		}else if(radius >= 3000 && radius < 5000){
			return 13;
		}else{
			return 12;
		}
    }
	
	/**
	 * Builds a 5-wide, fully opaque red polyline through every point collected so far, in poll
	 * order. It returns the Graphic without adding it to any overlay.
	 */
	public Graphic drawLine(){
		//生成线Overlay
        Geometry lineGeometry = new Geometry();
        GeoPoint[] linePoints = new GeoPoint[points.size()];
        for(int i = 0; i < points.size(); i++){
        	linePoints[i] = points.get(i);
        }
        //设置线坐标点
        lineGeometry.setPolyLine(linePoints);
        //设置样式
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        lineColor.red = 255;
        lineColor.green = 0;
        lineColor.blue = 0;
        lineColor.alpha = 255;
        lineSymbol.setLineSymbol(lineColor,5);
        //生成Graphic对象
        Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
        
        return lineGraphic;
	}

	/**
	 * Draws one circle for the base-station estimate, with a half-transparent white fill (alpha
	 * 126) and a 3-wide outline. It then adds a new GraphicsOverlay to the map and refreshes the
	 * map.
	 */
	private void drawStation(final GeoPoint point, final int radius){
		
		//生成圆Overlay
        Geometry palaceGeometry = new Geometry();
        palaceGeometry.setCircle(point,radius);
        //在地图上添加Geometry图层
        palaceOverlay0 = new GraphicsOverlay(mMapView);
        //设置样式
        Symbol palaceSymbol = new Symbol();
        Symbol.Color palaceColor = palaceSymbol.new Color();
        palaceColor.red = 255;
        palaceColor.green = 255;
        palaceColor.blue = 255;
        palaceColor.alpha = 126;
        Stroke stroke = new Stroke(3, palaceSymbol.new Color(0xff7b9ae0));
        palaceSymbol.setSurface(palaceColor, 1, 3, stroke);
        //添加Graphic信息
        Graphic palaceGraphic = new Graphic(palaceGeometry,palaceSymbol);
        palaceOverlay0.setData(palaceGraphic);
        
        mMapView.getOverlays().add(palaceOverlay0);
        //刷新图层
        mMapView.refresh();
	}
	
	/**
	 * Set only by drawStation; showStation's second toggle clears it, which depends on a first
	 * toggle having drawn it.
	 */
	private GraphicsOverlay palaceOverlay0;
	
	/**
     * 初始化弹出的对话框
     * @param geoPoint 覆盖物位置
     */
	public void initPopview(GeoPoint geoPoint) {
		// Attaches the info bubble 30 pixels above the given point. It then fills in name, status
		// and time from the last poll and starts a background address lookup.
		mMapView.addView(popView, new MapView.LayoutParams( // 参数
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						geoPoint, 0, -30, MapView.LayoutParams.BOTTOM_CENTER));
		// 在地图任意位置添加弹出窗口
		TextView tv_name = (TextView) popView.findViewById(R.id.ecar_name_value);
		tv_name.setText(car.gettName());
		TextView tv_speed = (TextView) popView.findViewById(R.id.ecar_speed_value);
		//车辆的状态
		TextView tv_status = (TextView) popView.findViewById(R.id.ecar_status_value);
		TextView tv_stoptime = (TextView) popView.findViewById(R.id.ecar_stoptime_value);
		Log.v(TAG, "终端:" + modelVar);
		try {
			long min = SystemUtil.showTime(nowtimeVar, gpstimeVar);
			// The value from SystemUtil.showTime is compared with 15*60 (900). When it is larger
			// the device counts as offline, unless bit 0x0040 is set in both ctrl and stat, which
			// marks it as sleeping.
			if(min > 15*60){
				tv_status.setText("离线");
				if (((Integer.parseInt(ctrlVar)&0x0040) == 0x0040) && (Integer.parseInt(statVar)&0x0040) == 0x0040) {
					tv_status.setText("休眠");
				}
				String value = SystemUtil.SecToDay(min);
				tv_stoptime.setText(value);
			} else {
				// stoptime 0 means moving, with the heading in brackets; 1 to 120 means paused;
				// above 120 means stopped, with the duration. GT03C and GT03A get different words
				// for moving and stopped.
				if (Integer.parseInt(statusVar) == 0) {
					if("GT03C".equals(modelVar) || "GT03A".equals(modelVar)){
						tv_status.setText("移动"+"("+SystemUtil.getDir(dirVar)+")");
					}else{
						tv_status.setText("行驶"+"("+SystemUtil.getDir(dirVar)+")");
					}
					tv_stoptime.setText(speedVar + "km/h");
				} else if (((Integer.parseInt(statusVar) > 0)&&(Integer.parseInt(statusVar) <= 120))) {
					tv_status.setText("暂停");
					tv_stoptime.setText("");
				} else if (Integer.parseInt(statusVar) > 120) {
					if("GT03C".equals(modelVar) || "GT03A".equals(modelVar)){
						tv_status.setText("静止");
					}else{
						tv_status.setText("停止");
					}
					String stoptime = SystemUtil.SecToDay(Integer.parseInt(statusVar));
					tv_stoptime.setText(stoptime);
				}
			}
			// A jzsta of "1" marks a base-station fix. It overrides the text above: recent data is
			// labelled as base-station located, and old data as offline with its age.
			if("1".equals(car.getJzsta())){
				if(min <= 15*60){
					tv_stoptime.setText("");
					tv_speed.setText("基站定位");
				} else {
					tv_status.setText("离线");
					String value = SystemUtil.SecToDay(min);
		    		tv_stoptime.setText(value);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// This runs after the block above, so the speed field always ends up showing the GPS time.
		tv_speed.setText(gpstimeVar);
		// 地址处理
		TextView address_tv = (TextView) popView.findViewById(R.id.ecar_tv_address_values);
		//ACC状态
		LinearLayout ll_acc = (LinearLayout) findViewById(R.id.ll_acc);
		TextView tv_acc_val = (TextView) findViewById(R.id.tv_acc_val);
		// Bit 1 of ctrl means the device reports ACC, and bit 1 of stat gives on or off. The row
		// is only ever shown here, never hidden again.
		if(((Integer.parseInt(ctrlVar)&1) == 1)){
			String accstas;
			if((Integer.parseInt(statVar)&1) == 1){
				accstas = "开";
			}else{
				accstas = "熄火"; 
			}
			tv_acc_val.setText(accstas);
			ll_acc.setVisibility(View.VISIBLE);
		}
		// 设置地址
		final String path = "http://g.gpsoo.net/o.jsp?i=" + Double.parseDouble(lonVar) + "," + Double.parseDouble(latVar) + ",0";
		new Thread(new Runnable() {
			@Override
			public void run() {
				address = SystemUtil.getAddress(path);
				trackMaphandler.sendEmptyMessage(ProcessStatus.Query_address_end);
			}
		}).start();
		// 地址为零地址时可作为离线处理
		if((int)Float.parseFloat(car.getLat()) == 0 && (int)Float.parseFloat(car.getLon()) == 0){
			tv_status.setText("待机");
			tv_stoptime.setText("");
			address_tv.setText("未上线");
		}
		
		// 设置进入设备详细功能按钮
		Button btnClose = (Button) findViewById(R.id.ecar_detail);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent details = new Intent(TrackMapActivity.this, DetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("myCar", car);
				details.putExtras(bundle);
				TrackMapActivity.this.startActivity(details);
				timer.cancel();
				finish();
			}
		});
	}
		
	/**
	 * Shows the satellite button and makes it switch between map styles. The per-car
	 * "True"/"False" key stores the current style, and "mode" stores the label for the other
	 * style, which onCreateOptionsMenu reads.
	 */
	public void changeModel(){
		ImageView satellite = (ImageView)findViewById(R.id.satellit);
		satellite.setVisibility(View.VISIBLE);
		satellite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				flagMap = perenceHelper.getString(car.getT_id());
				if ("True".equals(flagMap)) {
					mMapView.setSatellite(false);
					perenceHelper.putString(car.getT_id(), "False");
					perenceHelper.putString("mode", "卫星模式");
				} else {
					mMapView.setSatellite(true);
					perenceHelper.putString(car.getT_id(), "True");
					perenceHelper.putString("mode", "地图模式");
				}
			}});
	}
	// 当前位置定位
	public void locationPeople() {
		// Turning it on starts Baidu location and sets flag false, so initOverlayItem stops
		// panning to the car. Turning it off stops the client, removes the user overlay, and
		// recenters on the car at zoom 18.
		imgv_start_location.setVisibility(View.VISIBLE);
		imgv_start_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cur) {
					imgv_start_location.setImageResource(R.drawable.location3);
					// 初始化当前位置服务
					initCurLocation();
					cur = false;
					flag=false;
				} else {
					// 关闭当前位置所用的验证接口
					if (mLocClient != null) {
						// 修改当前定位图标为定位
						imgv_start_location.setImageResource(R.drawable.location2);
						mLocClient.stop();
						// 移出定位图层
						mMapView.getOverlays().remove(myLocationOverlay);
						// 地图显示等级级别为18
						mMapController.setZoom(18);
					}
					cur = true;
					flag=true;
					// Resetting this makes the next start recenter and fit both points again.
					param = "True";
					// Assumes carPoint is already set by a poll.
					mMapController.setCenter(carPoint);
				}
			}
		});
	}
	//基站定位
	public void stationLocation(){
		// Bit 0x2000 of ctrl shows the base-station button. Each click sends command 0x0010 on a
		// new thread and posts station_location only when a response comes back.
		ImageView station = (ImageView)findViewById(R.id.station);
		int myCtrl = Integer.parseInt(car.getCtrl());
		if((myCtrl & 0x2000) == 0x2000){
			station.setVisibility(View.VISIBLE);
		}
		station.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						int command = 0x0010;
						SoapObject so = WebService.getJz(username, pwd, car.getT_id(), command);
						if (so != null) {
							tempSo = (SoapObject)so.getProperty(0);
							trackMaphandler.sendEmptyMessage(ProcessStatus.station_location);
						}
					}
				}).start();
			}
		});
	}
	/**
	 * The response's first property is the string "Null" when there is no data. Otherwise the
	 * station's coordinates go through the same offset correction as the car's, and the radius is
	 * half the reported range.
	 */
	public void showStation(SoapObject so){
		ImageView station = (ImageView)findViewById(R.id.station);
		if("Null".equals(so.getProperty(0).toString())){
			Toast.makeText(this, "抱歉，此设备无基站数据", Toast.LENGTH_SHORT).show();
		}else{
			SoapObject temp = (SoapObject)((SoapObject)so.getProperty(0)).getProperty(0);
			String lat = temp.getProperty("lat").toString();
			String lon = temp.getProperty("lon").toString();
			String range = temp.getProperty("range").toString();
			int rad = Integer.parseInt(range)/2;
			Double blat = Double.parseDouble(blatVar);
			Double blat1 = Double.parseDouble(blat1Var);
			Double blon = Double.parseDouble(blngVar);
			Double blon1 = Double.parseDouble(blng1Var);
			double latitude = Double.parseDouble(lat);
			double longitude = Double.parseDouble(lon);
			latitude = (latitude + ((blat1 - blat) / ((1.00 - 0) / 100.00) * (latitude - (int) (latitude * 100) / 100.0) + blat));
			longitude = (longitude + ((blon1 - blon) / ((1.00 - 0) / 100.00) * (longitude - (int) (longitude * 100) / 100.0) + blon));
			// stationFlag switches between two states. From 0, the map centres on the station,
			// zooms to fit the circle, draws it and sets the flag to 1. From 1, the circle's
			// graphics are cleared, the view returns to the car at zoom 18 and the flag goes back
			// to 0.
			if(stationFlag == 0){
				station.setBackgroundResource(R.drawable.station_pressed);
				GeoPoint point = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
				mMapController.setCenter(point);
				mMapController.setZoom(zoomOk(rad));
				this.drawStation(point, rad);
				stationFlag = 1;
			}else{
				station.setBackgroundResource(R.drawable.station);
				palaceOverlay0.removeAll();
				mMapController.setCenter(carPoint);
				mMapController.setZoom(18);
				mMapView.refresh();
				stationFlag = 0;
			}
		}
	}
	
	// 初始化标记点
		public void initOverlayItem(GeoPoint geoPoint) {
			// 车辆描点图标
			int[][] sjc = Constant.sjc;
			// 车辆图片的标示
			String carImg = car.getCarImg();
			// Cuts the image name at the first dot, so the name must contain one; for example,
			// "105.png" becomes "105".
			carImg = carImg.substring(0, carImg.indexOf("."));
			int[][] icon = sjc;
			// The model decides the icon set first, and the car image name is checked only when
			// the model matches none of the listed ones.
			if ("GT03A".equals(modelVar)||"GT03C".equals(modelVar)) {
				icon = Constant.ren;
			}else if("ET100".equals(modelVar)||"GT05C".equals(modelVar)||"GT02D电动车".equals(modelVar)){
				icon = Constant.ddc;
			}else if("105".equals(carImg)){
				icon = Constant.ren;
			}else if("103".equals(carImg) || "104".equals(carImg)){
				icon = Constant.ddc;
			}
			Float val = Float.parseFloat(dirVar);
			// Eight 45-degree sectors centred on 0, 45, …, 315 pick the row. For example, a
			// heading of 100 falls in [67.5, 112.5) and gives row 2, and one of 337.5 row 0.
			if (val < 22.5 || val >= 337.5) {
				// The column comes from getMarker, 0 for stopped or sleeping, 1 for moving and 2
				// for offline, read from the same poll fields.
				marker = getResources().getDrawable(icon[0][getMarker()]);
			} else if (22.5 <= val && val < 67.5) {
				marker = getResources().getDrawable(icon[1][getMarker()]);
			} else if (67.5 <= val && val < 112.5) {
				marker = getResources().getDrawable(icon[2][getMarker()]);
			} else if (112.5 <= val && val < 157.5) {
				marker = getResources().getDrawable(icon[3][getMarker()]);
			} else if (157.5 <= val && val < 202.5) {
				marker = getResources().getDrawable(icon[4][getMarker()]);
			} else if (202.5 <= val && val < 247.5) {
				marker = getResources().getDrawable(icon[5][getMarker()]);
			} else if (247.5 <= val && val < 292.5) {
				marker = getResources().getDrawable(icon[6][getMarker()]);
			} else if (292.5 <= val && val < 337.5) {
				marker = getResources().getDrawable(icon[7][getMarker()]);
			}
			
			// The map follows the car only while the user's own location is off.
			if(flag){
				mMapController.animateTo(geoPoint);
			}
			
			OverlayItem carItem = new OverlayItem(geoPoint, car.gettName(), "");
			// 设置车辆定位图标
			carItem.setMarker(marker);
			// Anchor 1 sets where the marker image sits relative to the point.
			carItem.setAnchor(1);
			// Clearing first keeps a single car item, so each poll moves the marker instead of
			// adding a trail of markers.
			carOverlay.removeAll();
			carOverlay.addItem(carItem);
			// 将车辆图标放入地图中
			mMapView.getOverlays().add(carOverlay);
			// 刷新地图中描点信息
			mMapView.refresh();
		}
	
	
		// 0:停止 1:行驶 2:离线 3:超速
		private int getMarker() {
			// Returns 2 when offline, 0 when sleeping, 1 when moving and 0 when stopped. It
			// returns -1 if parsing throws, for example before the first poll when the fields are
			// still "".
			int rtn = -1;
			try {
				long min = SystemUtil.showTime(nowtimeVar, gpstimeVar);
				if(min > 15*60){
					rtn = 2;
					if (((Integer.parseInt(ctrlVar)&0x0040) == 0x0040) && (Integer.parseInt(statVar)&0x0040) == 0x0040) {
						rtn = 0;
					}
				} else {
					// A stoptime of 120 or less means moving, at any speed, since each icon row
					// holds only the stop, run and offline icons. Any larger stoptime gives 0.
					if (Integer.parseInt(statusVar) <= 120) {
						rtn = 1;
					} else if (Integer.parseInt(statusVar) > 0) {
						rtn = 0;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rtn;
		}
		
		/** 检查定位是否允许 */
		private void checkLocation() {
			// Skipped on an emulator while the debug constant is on; otherwise it creates and
			// starts LocationService.
			if (Telephony.isEmulator(this) && Constant.isDebug) {
				return;
			} else {
				locationService = new LocationService(this);
				locationService.startLocationService();
			}
		}
		
		/**
		 * Returns the field as it stands, null until checkLocation has created the service.
		 */
		public LocationService getLocationService(){
			if(locationService != null){
				return locationService;
			}
			return null;
		}

		// 在地图上标出给定的"经度,纬度"位置
		public String getAddress(String location) {
			// Expects "longitude,latitude" in that order. It drops a user-location marker there,
			// pans to it and stops the location service, which checkLocation must have created. It
			// returns rtnAddr as it stands.
			String[] locations = location.split(",");
			double lon = Double.parseDouble(locations[0]);
			double lat = Double.parseDouble(locations[1]);
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			MyLocationOverlay overlay = new MyLocationOverlay(mMapView);
			LocationData data = new LocationData();
			data.latitude = lat;
			data.longitude = lon;
			data.direction = 2.0f;
			overlay.setData(data);
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
			mMapView.getController().animateTo(point);
			getLocationService().stopLocationService();
			return rtnAddr;
		}
		
		/**
		 * Returned by getAddress; nothing in the shown code assigns it beyond "".
		 */
		String rtnAddr = "";
		LocationManager lm = null;
		
		/**
		 * Runs only when the GPS provider is on; otherwise a message asks the user to enable it.
		 * Each call builds a new client and overlay, which the stop paths use through mLocClient
		 * and myLocationOverlay.
		 */
		private void initCurLocation() {
			// 获取当前的LocationManager
			lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {// 判定是否存在定位接口
				// 判断是否已经打开定位接口，没有的话提示打开
				if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// 百度定位接口
					mLocClient = new LocationClient(this);
					// 当前位置的集合对象
					locData = new LocationData();
					// 注入需要监听当前位位置的类
					mLocClient.registerLocationListener(new MyLocationListenner());
					// 进行定位包装类
					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true); // 是否打开GPS
					// bd09ll gives Baidu-style latitude and longitude, which the listener places
					// directly as GeoPoints without the offset correction.
					option.setCoorType("bd09ll"); // 设置返回值的坐标类型
					option.setPriority(1); // 设置定位优先级
					
					option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
					mLocClient.setLocOption(option); // 启用当前定位情况
					mLocClient.start(); // 开始定位
					// 当前定位的图层
					myLocationOverlay = new MyLocationOverlay(mMapView);
					// 设置定位数据
					myLocationOverlay.setData(locData);
					// 添加当前定位图层
					mMapView.getOverlays().add(myLocationOverlay);
					// The overlay holds locData, which MyLocationListenner fills in and passes to
					// setData again on each fix.
					myLocationOverlay.enableCompass();
					// 修改地图
					mMapView.refresh();
				} else {
					SystemUtil.showMessage("请打开GPS定位设置");
				}
			}
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
				// Falls back to the satellite label when nothing is stored. The stored label names
				// the style a tap would switch to.
				String mode = perenceHelper.getString("mode");
				if(!"".equals(mode) && mode != null){
					menu.add(0, 2, 0, mode); // 地图模式
				}else{
					menu.add(0, 2, 0, "卫星模式"); // 地图模式
				}
				menu.add(0, 3, 0, "当前位置"); // 当前位置查询
			return true;
		}

		/**
		 * Item 2 switches the map style in the same way as changeModel and renames itself. Item 3
		 * toggles locating with its own flagLoction flag, separate from the location button's cur,
		 * and leaves param as it is.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// 模式切换
			int id = item.getItemId();
			flagMap = perenceHelper.getString(car.getT_id());
			switch (id) {
			case 2:
				if ("True".equals(flagMap)) {
					mMapView.setSatellite(false);
					item.setTitle("卫星模式");
					perenceHelper.putString(car.getT_id(), "False");
					perenceHelper.putString("mode", "卫星模式");
				} else {
					mMapView.setSatellite(true);
					item.setTitle("地图模式");
					perenceHelper.putString(car.getT_id(), "True");
					perenceHelper.putString("mode", "地图模式");
				}
				break;
			case 3:
				if (flagLoction) {
					// 初始化当前位置服务
					initCurLocation();
					flagLoction = false;
				} else {
					if (mLocClient != null) {
						// 关闭当前位置所用的验证接口
						mLocClient.stop();
						// 移出定位图层
						mMapView.getOverlays().remove(myLocationOverlay);
					}
					flagLoction = true;
				}
				break;
			}
			// Returning false lets other menu handlers see the event as well.
			return false;
		}

	// 回退按键监听
	@Override
	public void onBackPressed() {
		// The default handling finishes this activity; the main tab screen is then brought back
		// and polling is stopped.
		super.onBackPressed();
		Intent intent = new Intent(TrackMapActivity.this, MainTabActivity.class);
        intent.putExtra("firstFlag", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        timer.cancel();
		finish();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Registers the fence receiver each time the screen resumes; onPause does not unregister it,
	 * and only onDestroy does.
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		Log.i(TAG, "register the broadcast receiver...");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seven.broadcast");
        registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The system may destroy this screen without an exit button, so the polling and the
		// location client stop here as well.
		timer.cancel();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		super.onDestroy();
		// Runs after super.onDestroy, and only in this method does the receiver stop getting fence
		// broadcasts.
		unregisterReceiver(receiver);
	}

	/** 重写的监听方法 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Handles each fix from the Baidu client: it updates the shared locData and redraws the
		 * user overlay. On the first fix after turning on, it centres on the user and zooms to a
		 * span twice the lat and lon distance to the car.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 定位的数据
			Log.i(TAG, "lat : " + location.getLatitude() + ", Lon : " + location.getLongitude());
			GeoPoint current = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1e6));
			if (param.equals("True")) {
				mMapController.setCenter(current);
				// Relies on carPoint having been set by a poll.
				mMapController.zoomToSpan(Math.abs(current.getLatitudeE6() - carPoint.getLatitudeE6()) * 2, Math.abs(current.getLongitudeE6() - carPoint.getLongitudeE6()) * 2);
				// 更改为不对中心进行跟踪
				param = "False";
			}
			locData.accuracy = location.getRadius();
			// 此处设置开发者获取到的方向信息，顺时针0-360
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 刷新图层 才可见
			mMapView.refresh();
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * 车位置更新的一个任务
	 * */
	class MyTimerTask extends TimerTask {
		/**
		 * Holds the car handed over at scheduling, which is the same object as the activity's car.
		 */
		Car car;
		public MyTimerTask(Car car) {
			this.car = car; // 获取传入的car
		}
		@Override
		public void run() {
			// Runs on the Timer thread. A failed or null request skips this round, and the next
			// comes 10 s later.
			SoapObject trackSoap = null;
			try {
				trackSoap = WebService.getTrackMessage(username, pwd, car.getSn(), 4);
			} catch(Exception e){
				e.printStackTrace();
			}
			if (trackSoap != null) {
				// Query_Parse is posted before parsing, and getParseAddress itself posts
				// Query_Completed when done. An exception thrown while parsing is not caught here,
				// and in java.util.Timer that ends the timer thread and every later poll.
				trackMaphandler.sendEmptyMessage(ProcessStatus.Query_Parse);
				getParseAddress(trackSoap);
			}
		}
	}
}
