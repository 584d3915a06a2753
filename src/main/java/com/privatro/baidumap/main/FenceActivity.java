/*
 * Shows a Baidu map with a circular alert fence around one car, and lets the user resize it,
 * upload it and edit its alarm settings. onCreate reads the car and its offset values from the
 * intent and centres the map on the car. queryFence then fetches any stored fence on a worker
 * thread and reports progress to FenceHandler through ProcessStatus messages. initFence and
 * initVirtualFence create the circle overlay and switch on the radius controls; after that the
 * seek bar, the plus and minus buttons and onProgressChanged keep radius, the drawn circle and the
 * zoom in step. The title bar's confirm control sends the centre and radius with
 * WebService.updateFence, while fenceDialog sends phone, email, alarm switch, drive type and
 * radius with WebService.insertFence. Worker threads and the UI share radius, lat, lng, point,
 * fence_aco and radiusExist, and palaceOverlay must exist before any redraw.
 */
package com.privatro.baidumap.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.FenceHandler;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.view.SwitchButton;
import com.privatro.baidumap.view.TitleView;
import com.privatro.baidumap.view.ZoomControlView;

import java.lang.reflect.Field;

import org.ksoap2.serialization.SoapObject;

/**
 * 电子围栏
 */
@SuppressLint("ShowToast")
public class FenceActivity extends Activity implements OnSeekBarChangeListener {
	/**
	 * Field initializers run in declaration order, so app must stay above username and pwd, which
	 * read from it when the activity object is built.
	 */
	private MainApplication app = MainApplication.getInstance();
	/**
	 * Circle layer. It stays null until initFence creates it, and draw, onProgressChanged,
	 * initVirtualFence and the car-location click all dereference it.
	 */
	private GraphicsOverlay palaceOverlay;
	/**
	 * point is the fence centre in display coordinates and point2 is the car position from the
	 * intent, both in microdegrees.
	 */
	private GeoPoint point, point2;
	private MapView mMapView;
	private ImageView fence_launch;
	private MapController mMapController;
	/**
	 * radius is in metres and starts at 300. fence_aco is the alarm flag sent to the service; it
	 * stays 1 until a stored fence or the dialog changes it.
	 */
	private int radius = 300, fence_aco = 1;
	private TextView set_fence_tick; // 确定
	private SeekBar seekBar;
	private TextView progressText;
	private LinearLayout radcontrol;
	public ImageView set_control;
	private Car mycar;
	private ImageView car_location;
	private int statusflag;
	private String modelVar, dirVar;
	/**
	 * t_id is filled from a stored fence. flag is sent with insertFence and becomes "0" when the
	 * query finds no fence for the terminal.
	 */
	private String t_id, flag = "1";
	private String tel, email;
	private final String username = app.getUserName();
	private final String pwd = app.getMd5pwd();
	/**
	 * Offset values from the intent. The conversions scale blat1 - blat (and blon1 - blon) by
	 * where a coordinate lies inside its 0.01° cell, then add blat (blon).
	 */
	private double blat, blat1, blon, blon1;
	/**
	 * Fence centre in the service's frame, written by queryFence or the car-location click. While
	 * both truncate to 0, the confirm button derives them from the car position.
	 */
	private double lat, lng;
	private FenceHandler fenceHandler;
	/**
	 * Stays true only when the query returned a stored radius. A missing radius or no fence sets
	 * it false, and fenceDialog then always uploads.
	 */
	private volatile boolean radiusExist = true;//围栏设置中距离是否存在
	/**
	 * Static, so the value survives across activity instances. 1 means drive in, 2 drive out and
	 * anything else both, matching the dialog's three radio buttons.
	 */
	protected static int drive_type = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The map manager is created once per application and set up before setContentView
		// inflates the layout that holds the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MainApplication.MyGeneralListener());

		}
		setContentView(R.layout.bcx_map);

		overridePendingTransition(R.anim.translucent_enter,
				R.anim.translucent_exit);

		// Created before queryFence starts, since its worker thread posts to this handler straight
		// away.
		fenceHandler = new FenceHandler(this);

		Intent it = getIntent();
		String tid = it.getStringExtra("t_id");
		String vip_id = it.getStringExtra("vip_id");
		String sn = it.getStringExtra("sn");
		final String tname = it.getStringExtra("tname");
		String carImg = it.getStringExtra("carImage");

		// 显示要操作的车辆的信息
		mycar = new Car();
		mycar.setT_id(tid);
		mycar.setVip_id(vip_id);
		mycar.setSn(sn);
		mycar.settName(tname);
		mycar.setCarImg(carImg);

		// Double.parseDouble throws on a missing extra, so the four offset strings are required,
		// whereas lat and lng fall back to fixed defaults.
		blat = Double.parseDouble(it.getStringExtra("blat"));
		blat1 = Double.parseDouble(it.getStringExtra("blat1"));
		blon = Double.parseDouble(it.getStringExtra("blng"));
		blon1 = Double.parseDouble(it.getStringExtra("blng1"));
		modelVar = it.getStringExtra("modelVar");
		dirVar = it.getStringExtra("dirVar");
		statusflag = it.getIntExtra("statusflag", 0);
		final double carlat = it.getDoubleExtra("lat", 29.68102);
		final double carlng = it.getDoubleExtra("lng", 121.69569);
		// Degrees become integer microdegrees: the default 29.68102 gives 29681020.
		point2 = new GeoPoint((int) (carlat * 1E6), (int) (carlng * 1E6));
		Log.e("Fencetivity", tid);

		// Order matters: initMap centres on point2, set just above, and queryFence reads mycar,
		// which is filled earlier.
		initMap();
		queryFence(tid);

		final TitleView tv = (TitleView) findViewById(R.id.title_view2);
		tv.setCenterText("电子围栏");
		tv.setRightText("确定");
		tv.hiddenRight();

		// 缩放控件
		ZoomControlView myZoomControlView = (ZoomControlView) findViewById(R.id.myZoomControl);
		myZoomControlView.setMapView(mMapView);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backFront();

			}
		});

		radcontrol = (LinearLayout) findViewById(R.id.radius_controller);// 半径加减框
		seekBar = (SeekBar) findViewById(R.id.seekbar_def);
		seekBar.setOnSeekBarChangeListener(this);
		// The bar stays disabled until initVirtualFence enables it.
		seekBar.setEnabled(false);
		progressText = (TextView) findViewById(R.id.radius_text);// 圆半径

		final ImageView fence_set = (ImageView) findViewById(R.id.popu);
		fence_set.setVisibility(View.GONE);

		set_fence_tick = (TextView) tv.findViewById(R.id.set_fence);

		final ImageButton progressAdd = (ImageButton) findViewById(R.id.btn_add);
		progressAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SeekBar clamps setProgress to its range, so each press moves radius by 1 m
				// through onProgressChanged and stops at the ends; the lowest radius reachable
				// this way is 10.
				seekBar.setProgress((seekBar.getProgress() + 1));

			}
		});
		final ImageButton progressSub = (ImageButton) findViewById(R.id.btn_sub);
		progressSub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				seekBar.setProgress((seekBar.getProgress() - 1));
			}
		});

		// 确定就是一些上传数据
		set_fence_tick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start parallel uploads; setFenceTick and
				// onBackPressed also change its enabled state.
				set_fence_tick.setEnabled(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						fenceHandler.sendEmptyMessage(ProcessStatus.set_fence_start);

						// The (int) casts truncate, so any value between -1 and 1 counts as unset.
						// Only then is the centre computed from the car position; otherwise the
						// queried or car-location centre is sent. Example: blat 0.002, blat1 0.004
						// and carlat 29.68502 give a cell part of 0.00502, an offset of 0.2 ×
						// 0.00502 + 0.002 = 0.003004, and lat 29.682016.
						if ((int) lat == 0 && (int) lng == 0) {
							// 围栏中心点，连接webservices是坐标偏移，对坐标转换
							lat = carlat
									- ((blat1 - blat)
											/ 0.01
											* (carlat - (int) (carlat * 100) / 100.0) + blat);
							lng = carlng
									- ((blon1 - blon)
											/ 0.01
											* (carlng - (int) (carlng * 100) / 100.0) + blon);

						}

						// Runs on the worker thread. A first reply property of "1" is the only
						// success, and success also leaves the screen through backFront.
						SoapObject so = WebService.updateFence(username, pwd,
								tid, String.valueOf(lat), String.valueOf(lng),
								String.valueOf(radius), fence_aco + "", 9);
						System.out.println(so + "--------------");
						if (so != null && so.getProperty(0).toString().equals("1")) {
							fenceHandler.sendEmptyMessage(ProcessStatus.set_fence_end);
							backFront();
						} else {
							fenceHandler.sendEmptyMessage(ProcessStatus.set_fence_fail);

						}

					}
				}).start();

			}
		});

		car_location = (ImageView) findViewById(R.id.car_location);
		car_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The centre moves to the car, and lat/lng go back into the stored frame by
				// subtracting the offset: blat plus the share of blat1 - blat for where the
				// position lies in its 0.01° cell. With blat1 equal to blat, carlat 29.68102 and
				// blat 0.0025 give lat 29.67852. The confirm button sends these values.
				point = point2;

				// 围栏中心点，连接webservices是坐标偏移，对坐标转换
				lat = carlat - ((blat1 - blat) / 0.01 * (carlat - (int) (carlat * 100) / 100.0) + blat);
				lng = carlng - ((blon1 - blon) / 0.01 * (carlng - (int) (carlng * 100) / 100.0) + blon);

				// Only the circle layer is cleared; drawMarker adds the car icon on a fresh
				// overlay.
				palaceOverlay.removeAll();
				draw(point2, radius);
				drawMarker();
				mMapController.setCenter(point2);
				mMapController.setZoom(zoomOk(radius));
				mMapView.refresh();

			}
		});
	}

	/**
	 * 初始化地图对象，设置控件属性的方法
	 */
	public void initMap() {
		// Called from onCreate after point2 is set, so the map opens at zoom 18 on the car.
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		mMapController.setZoom(18f);
		mMapController.setCenter(point2);

	}

	/**
	 * 查询围栏信息
	 * 
	 * @param tid 终端id
	 */
	public void queryFence(final String tid) {
		// The request runs off the UI thread, and the start message is posted before the call so
		// the handler can show progress.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With a null or empty tid, nothing is sent and no message reaches the handler.
				if (tid != null && !"".equals(tid)) {
					fenceHandler.sendEmptyMessage(ProcessStatus.fence_query_start);
					SoapObject so = WebService.getFence(username, pwd, tid,
							mycar.getSn(), 8);
					// A failed query ends the spinner with the failure notice and opens no
					// dialog, so a stored fence is never overwritten with defaults.
					if (so == null) {
						fenceHandler.sendEmptyMessage(ProcessStatus.set_fence_fail);
						return;
					}
					// The reply nests two levels deep. The first property of the first property
					// holds the result, whose own first property reads "0" when the terminal has
					// no fence and is otherwise the record with named fields.
					SoapObject detail = (SoapObject) ((SoapObject) so
							.getProperty(0)).getProperty(0);
					String terminal = detail.getProperty(0).toString();

					if (!"0".equals(terminal) && so.getProperty(0) != null) {

						SoapObject temp = (SoapObject) detail.getProperty(0);
						t_id = temp.getProperty("t_id").toString();
						String latit = temp.getProperty("lat").toString();
						String lon = temp.getProperty("lon").toString();
						String rad = temp.getProperty("rad").toString();
						String aco = temp.getProperty("aco").toString();
						// typ is parsed with Integer.parseInt, so a non-numeric value throws on
						// this worker thread.
						drive_type = Integer.parseInt(temp.getProperty("typ")
								.toString());						
						tel = temp.getProperty("tel").toString();
						email = temp.getProperty("email").toString();

						// ksoap2 renders an empty element as anyType{}. An empty alarm flag
						// becomes 3, which fenceDialog shows with open_alert checked and the
						// switch off.
						if ("anyType{}".equals(aco)) {
							aco = "3";
						}
						fence_aco = Integer.parseInt(aco);

						// lat and lng keep the service-frame values, which the confirm button
						// later resends unchanged; only point gets the shifted copy.
						lat = Double.parseDouble(latit);
						lng = Double.parseDouble(lon);

						// 围栏中心点，连接webservice是坐标偏移，对坐标转换
						double latitude = lat;
						double longitude = lng;
						// The offset is blat plus the share of blat1 - blat for where lat lies in
						// its 0.01° cell (and likewise for longitude below). It undoes the
						// car-position conversion, which subtracts it: with blat1 equal to blat, a
						// stored 29.67852 with blat 0.0025 displays at 29.68102.
						latitude = latitude + (blat1 - blat) / 0.01
								* (lat - (int) (lat * 100) / 100.0) + blat;
						longitude = longitude + (blon1 - blon) / 0.01
								* (lng - (int) (lng * 100) / 100.0) + blon;

						// A missing radius draws 300 m but marks radiusExist false, so the dialog
						// offers the default and always uploads.
						if ("anyType{}".equals(rad)) {
							radiusExist = false;
							rad = "300";
						}
						radius = Integer.parseInt(rad);

						point = new GeoPoint((int) (latitude * 1E6),
								(int) (longitude * 1E6));

						// point was just assigned, so the end message is always sent here.
						if (point != null) {
							fenceHandler.sendEmptyMessage(ProcessStatus.fence_query_end);
						}

					} else {

						// With no fence, the car position becomes the centre and flag "0" travels
						// with the next insertFence.
						flag = "0";
						point = point2;
						radiusExist = false;
						fenceHandler.sendEmptyMessage(ProcessStatus.no_fence);
					}

				}
			}
		}).start();
	}

	/**
	 * 初始化圆形围栏参数
	 */
	public void initFence() {
		// Does nothing until queryFence or settingFence has set point. Each call builds a new
		// GraphicsOverlay and adds it to the map.
		if (point != null) {

			mMapController.setZoom(zoomOk(radius));

			palaceOverlay = new GraphicsOverlay(mMapView);

			draw(point, radius);

			mMapView.getOverlays().add(palaceOverlay);

			mMapController.setCenter(point);

			mMapView.refresh();

			// Progress is radius minus 10, the inverse of onProgressChanged. If the value changes,
			// the listener runs at once and redraws; if the bar clamps it, radius becomes the
			// clamped value plus 10.
			seekBar.setProgress(radius - 10);
		}
	}

	/**
	 * 设置围栏 时的定位
	 */
	public void drawMarker() {
		// 初始化要绘制到地图上的汽车图标和汽车位置点

		Drawable marker = getResources().getDrawable(R.drawable.run_zd);
		// run_zd is only the overlay default and the fallback when no direction sector matches.
		ItemizedOverlay<OverlayItem> carOverlay = new ItemizedOverlay<OverlayItem>(
				marker, mMapView);

		int[][] sjc = Constant.sjc;
		int[][] icon;
		String carImg = mycar.getCarImg();
		// carImg must contain a dot, since substring(0, -1) throws otherwise. The flag is the text
		// before the first dot: "103.png" gives "103".
		String carImgFlag = carImg.substring(0, carImg.indexOf("."));

		// Model names take precedence over the image flag when choosing among the ren, ddc and sjc
		// tables.
		if ("GT03A".equals(modelVar) || "GT03C".equals(modelVar)) {
			icon = Constant.ren;
		} else if ("ET100".equals(modelVar) || "GT05C".equals(modelVar)
				|| "GT02D电动车".equals(modelVar)) {
			icon = Constant.ddc;
		} else {
			if ("105".equals(carImgFlag)) {
				icon = Constant.ren;
			} else if ("103".equals(carImgFlag) || "104".equals(carImgFlag)) {
				icon = Constant.ddc;
			} else {
				icon = sjc;
			}
		}
		// dirVar is a heading in degrees, cut into eight 45° sectors centred on 0, 45, …, 315. The
		// sector picks the row and statusflag picks the column. Example: 100 falls in [67.5,
		// 112.5) and takes row 2, while 350 and negative values take row 0. A NaN heading matches
		// no branch and keeps run_zd.
		Float val = Float.parseFloat(dirVar);
		if (val < 22.5 || val >= 337.5) {
			marker = getResources().getDrawable(icon[0][statusflag]);
		} else if (22.5 <= val && val < 67.5) {
			marker = getResources().getDrawable(icon[1][statusflag]);
		} else if (67.5 <= val && val < 112.5) {
			marker = getResources().getDrawable(icon[2][statusflag]);
		} else if (112.5 <= val && val < 157.5) {
			marker = getResources().getDrawable(icon[3][statusflag]);
		} else if (157.5 <= val && val < 202.5) {
			marker = getResources().getDrawable(icon[4][statusflag]);
		} else if (202.5 <= val && val < 247.5) {
			marker = getResources().getDrawable(icon[5][statusflag]);
		} else if (247.5 <= val && val < 292.5) {
			marker = getResources().getDrawable(icon[6][statusflag]);
		} else if (292.5 <= val && val < 337.5) {
			marker = getResources().getDrawable(icon[7][statusflag]);
		}

		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// The marker always sits at the car position point2, even when the fence centre differs.
		OverlayItem carItem = new OverlayItem(point2, "", "");
		carItem.setMarker(marker);
		carItem.setAnchor(1);
		carOverlay.removeAll();
		carOverlay.addItem(carItem);

		// 设置要在地图上绘制的车辆图标和车辆位置

		// 添加汽车图层
		mMapView.getOverlays().add(carOverlay);
		mMapView.refresh();
	}

	/**
	 * Builds the settings dialog, prefilled from the fields queryFence set. On OK it validates the
	 * input, closes the dialog and uploads through insertFence on a worker thread unless nothing
	 * changed.
	 */
	public void fenceDialog() {
		// 加载弹出对话框的布局文件
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.fence_dialog,
				(ViewGroup) findViewById(R.id.dialog));

		// 创建一个Dialog对象
		final AlertDialog fenceDialog = new AlertDialog.Builder(this).setView(
				layout).create();// 设置布局

		RadioGroup group = (RadioGroup) layout.findViewById(R.id.radio_button);
		final RadioButton close_alert = (RadioButton) layout
				.findViewById(R.id.close_alert);
		final RadioButton open_alert = (RadioButton) layout
				.findViewById(R.id.open_close);

		final RadioButton drive_into = (RadioButton) layout
				.findViewById(R.id.drive_into);
		final RadioButton drive_out = (RadioButton) layout
				.findViewById(R.id.drive_out);
		final RadioButton drive_all = (RadioButton) layout
				.findViewById(R.id.drive_all);
		(drive_type == 1 ? drive_into : drive_type == 2 ? drive_out : drive_all).setChecked(true);

		final EditText editTel = (EditText) layout.findViewById(R.id.tel);
		final EditText editEmail = (EditText) layout.findViewById(R.id.email);
		final EditText editRadius = (EditText) layout.findViewById(R.id.fence_radius);

		Button fence_cancel = (Button) layout.findViewById(R.id.fence_cancel);
		Button fence_ok = (Button) layout.findViewById(R.id.fence_ok);

		// fence_aco 0 checks close_alert; 1 and every other value, including the default 3, check
		// open_alert.
		if (fence_aco == 0) {
			close_alert.setChecked(true);
		} else if (fence_aco == 1) {
			open_alert.setChecked(true);
		} else {
			open_alert.setChecked(true);
		}
		// Null or ksoap2's empty marker becomes "", so unchanged blank fields later compare equal
		// in the no-change checks.
		if (tel == null || "anyType{}".equals(tel)) {
			tel = "";
		}
		if (email == null || "anyType{}".equals(email)) {
			email = "";
		}
		editTel.setText(tel);
		editEmail.setText(email);
		editTel.setHint("接收围栏报警的手机号码");
		editTel.setTextSize(16);
		editEmail.setHint("接收围栏报警的电子邮箱");
		editEmail.setTextSize(16);
		editRadius.setHint(radiusExist?"当前围栏半径"+radius+"m": "默认围栏半径300m");
		editRadius.setTextSize(16);
		
		final SwitchButton sb = (SwitchButton) layout
				.findViewById(R.id.wiperSwitch);

		// 初始化开关的状态
		if (fence_aco == 0) {
			sb.setmSwitchOn(true); // 开
		} else if (fence_aco == 1) {
			open_alert.setChecked(true);
			sb.setmSwitchOn(false); // 关
		} else {
			sb.setmSwitchOn(false); // 默认为关
		}

		fence_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fenceDialog != null) {
					fenceDialog.dismiss();
				}
				backFront();
			}
		});
		fence_ok.setOnClickListener(new OnClickListener() {

			// Fields of this listener. type's initial 2 is always overwritten before it is read.
			private int alert, type = 2;

			@Override
			public void onClick(View v) {
				final String telValue = editTel.getText().toString().trim();
				final String emailValue = editEmail.getText().toString().trim();
				Animation animation = AnimationUtils.loadAnimation(
						FenceActivity.this, R.anim.shake);

				// Checks run in order, and the first failure shakes the field, shows a toast and
				// leaves the dialog open; at least one of phone and email is needed.
				if ("".equals(telValue) && "".equals(emailValue)) {
					editTel.startAnimation(animation);
					editEmail.startAnimation(animation);
					Toast.makeText(FenceActivity.this, "请输入手机号码或邮箱",
							Toast.LENGTH_LONG).show();
				} else if (!"".equals(telValue)
						&& !telValue
								.matches("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$")) {
					editTel.startAnimation(animation);
					Toast.makeText(FenceActivity.this, "输入手机号码有误!",
							Toast.LENGTH_LONG).show();
				} else if (!"".equals(emailValue)
						&& !emailValue
								.matches("((?<=^)|(?<=\\s))[-\\w]+([-.]\\w+)*@\\w+([-.]\\w+)*\\.([A-Za-z])+")) {
					editEmail.startAnimation(animation);
					Toast.makeText(FenceActivity.this, "请输入有效的邮箱地址!",
							Toast.LENGTH_LONG).show();
				} else {
					
					type = drive_into.isChecked() ? 1 : drive_out.isChecked() ? 2 : 3;
					/**开关的状态*/
					if (sb.getmSwitchon()){//开
						//关闭闹钟
						alert=0;
					}else if(!sb.getmSwitchon()){//关
						alert=1;
						//开启闹钟
					}
					
					// An empty radius is allowed. Otherwise the regex accepts 10 to 9999 without a
					// leading zero, and the range check narrows that to 10–5000. Example: "5"
					// fails the regex, "6000" passes it but fails the range, and "300" is
					// accepted.
					final String fence_rad = editRadius.getText().toString();
					int rad = 300;
					if(!"".equals(fence_rad)&&!fence_rad.matches("^[1-9][0-9]{1,3}$")){						
						Toast.makeText(FenceActivity.this, "请输入有效数字",Toast.LENGTH_LONG).show();
					}else{
						
						if(!"".equals(fence_rad)){
							rad=Integer.valueOf(fence_rad);
							if(rad<10||rad>5000){
								Toast.makeText(FenceActivity.this, "围栏半径值应在10到5000之间",Toast.LENGTH_LONG).show();
								return;
							}
						}
		
						// Reached only after every check passes, so a rejected value keeps the
						// dialog open.
						if (fenceDialog != null) {
							fenceDialog.dismiss();
						}
							
						//判断是否修改半径
						if(!radiusExist){
							//半径原本不存在并且没设置半径
							if("".equals(fence_rad)){
								new Thread(new Runnable() {
		
									@Override
									public void run() {
		
										SoapObject so = WebService.insertFence(username,pwd,mycar.getT_id(),
												telValue, emailValue,type+"",
												mycar.getVip_id(), mycar.getSn(),
												mycar.gettName(), alert + "",flag, radius+"", 10);
										System.out.println(so);
										// A null reply or a result other than "1" posts nothing,
										// so the handler is not told of the failure.
										if (so == null) {
											return;
										}
										System.out.println(so.getProperty(0).toString());
										if ("1".equals(so.getProperty(0).toString())) {
											fenceHandler.sendEmptyMessage(ProcessStatus.telemail);
		
										}
									}
		
		
								}).start();
							}else{
								// Assigned before the thread starts, so the upload and later
								// redraws use the new value.
								radius=rad;
								new Thread(new Runnable() {

									@Override
									public void run() {
		
										SoapObject so = WebService.insertFence(username,pwd,mycar.getT_id(),
												telValue, emailValue,type+"",
												mycar.getVip_id(), mycar.getSn(),
												mycar.gettName(), alert + "",flag, radius+"", 10);
										System.out.println(so);
										if (so == null) {
											return;
										}
										System.out.println(so.getProperty(0).toString());
										if ("1".equals(so.getProperty(0).toString())) {
											fenceHandler.sendEmptyMessage(ProcessStatus.telemail);
		
										}
									}
		
		
								}).start();
							}
								
						}else{
							//原本半径存在并且不设置半径
							if("".equals(fence_rad)){
								// fence_aco is compared with the new alert, so a stored flag of 3
								// never matches and still forces an upload.
								if(alert==fence_aco&&type==drive_type&&telValue.equals(tel)&&emailValue.equals(email)){
									//点击确定按钮直接返回
									backFront();
								}else{
									//点击确定不改动半径直接上传
									new Thread(new Runnable() {

										@Override
										public void run() {
			
											SoapObject so = WebService.insertFence(username,pwd,mycar.getT_id(),
													telValue, emailValue,type+"",
													mycar.getVip_id(), mycar.getSn(),
													mycar.gettName(), alert + "",flag, radius+"", 10);
											System.out.println(so);
											if (so == null) {
												return;
											}
											System.out.println(so.getProperty(0).toString());
											if ("1".equals(so.getProperty(0).toString())) {
												// Uploads that keep the stored radius post goBack;
												// those that change it, or had none, post telemail.
												fenceHandler.sendEmptyMessage(ProcessStatus.goBack);
			
											}
										}
			
			
									}).start();
								}
							}else{
								//原本半径存在并且设置了半径
								if(rad==radius){
									//判断其它是否有变化
									if(alert==fence_aco&&type==drive_type&&telValue.equals(tel)&&emailValue.equals(email)){
										//点击确定按钮直接返回
										backFront();
									}else{
										new Thread(new Runnable() {

											@Override
											public void run() {
				
												SoapObject so = WebService.insertFence(username,pwd,mycar.getT_id(),
														telValue, emailValue,type+"",
														mycar.getVip_id(), mycar.getSn(),
														mycar.gettName(), alert + "",flag, radius+"", 10);
												System.out.println(so);
												if (so == null) {
													return;
												}
												System.out.println(so.getProperty(0).toString());
												if ("1".equals(so.getProperty(0).toString())) {
													fenceHandler.sendEmptyMessage(ProcessStatus.goBack);
				
												}
											}
				
				
										}).start();
									}
									
								}else{
									//上传修改的半径
									radius=rad;
									
									new Thread(new Runnable() {

										@Override
										public void run() {
			
											SoapObject so = WebService.insertFence(username,pwd,mycar.getT_id(),
													telValue, emailValue,type+"",
													mycar.getVip_id(), mycar.getSn(),
													mycar.gettName(), alert + "",flag,radius+"", 10);
											System.out.println(so);
											if (so == null) {
												return;
											}
											System.out.println(so.getProperty(0).toString());
											if ("1".equals(so.getProperty(0).toString())) {
												fenceHandler.sendEmptyMessage(ProcessStatus.telemail);
			
											}
										}
			
			
									}).start();
								}								
								
							}
							
						}
						// 地图上点确定时沿用对话框选择的报警开关
						fence_aco = alert;
					}
				}
			}

		});

		// 使用show()方法显示对话框
		fenceDialog.show();
		// These apply to the already shown dialog, so it closes only through fence_cancel or a
		// valid fence_ok.
		fenceDialog.setCanceledOnTouchOutside(false);
		fenceDialog.setCancelable(false);

	}

	/**
	 * Uses the car position as the centre, then shows the radius controls and draws the circle and
	 * the car marker.
	 */
	public void settingFence() {
		point = point2;
		initVirtualFence();
		drawMarker();
	}
	

	/**
	 * Reflection looks for mShowing only on the direct superclass of the dialog's runtime class.
	 * Any lookup or access failure is printed and leaves the dialog as it is.
	 */
	private void banClose(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			//将mShowing变量设为false，表示对话框已关闭   false之后不能关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup as banClose, but writes true.
	 */
	private void openClose(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			//将mShowing变量设为true，对话框可以正常关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts TrackMapActivity and finishes this one; it is also called from the confirm button's
	 * worker thread after a successful update.
	 */
	public void backFront() {

		Intent intent = new Intent(FenceActivity.this, TrackMapActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * initFence must run first: it creates palaceOverlay, which removeAll then clears before the
	 * circle and car marker are redrawn at point.
	 */
	public void initVirtualFence() {

		set_fence_tick.setVisibility(View.VISIBLE);
		seekBar.setEnabled(true);

		radcontrol.setVisibility(View.VISIBLE);

		initFence();
		palaceOverlay.removeAll();
		draw(point, radius);
		drawMarker();
		mMapController.setCenter(point);
		mMapController.setZoom(zoomOk(radius));
		mMapView.refresh();
	}

	/**
	 * The parameters shadow the fields, so the circle is drawn from the arguments. The Graphic
	 * goes into palaceOverlay and its id is returned.
	 */
	public long draw(GeoPoint point, int radius) {
		/**
		 * 1.构建几何图对象
		 */
		Geometry palaceGeometry = new Geometry();
		/**
		 * 2.设置圆心坐标，半径
		 */
		palaceGeometry.setCircle(point, radius);
		/**
		 * 3.创建样式对象
		 */
		Symbol palaceSymbol = new Symbol();
		/**
		 * 4.构建颜色对象
		 */
		Symbol.Color palaceColor = palaceSymbol.new Color();
		// Semi-transparent fill at alpha 126 of 255, with a red outline of width 3.
		palaceColor.red = 249;
		palaceColor.green = 158;
		palaceColor.blue = 156;
		palaceColor.alpha = 126;

		/**
		 * 5.创建画笔对象，线宽
		 */
		Symbol.Stroke stroke = new Symbol.Stroke(3, palaceSymbol.new Color(
				0xffff0000));
		/**
		 * 6.设置绘图样式
		 */
		palaceSymbol.setSurface(palaceColor, 1, 3, stroke);
		/**
		 * 7.创建图形对象
		 */
		Graphic palaceGraphic = new Graphic(palaceGeometry, palaceSymbol);

		/**
		 * 8.添加图形对象
		 */
		long palaceId = palaceOverlay.setData(palaceGraphic);

		return palaceId;

	}

	@Override
	public void onBackPressed() {
		// super is not called. The button is disabled so a tap cannot start an upload while the
		// screen is closing.
		set_fence_tick.setEnabled(false);
		backFront();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for programmatic changes as well as drags, since fromUser is ignored. radius is
		// read back from the label, so it always equals progress plus 10: progress 290 gives 300 m
		// and zoom 16.
		System.out.println(seekBar.getProgress());
		progressText.setText(seekBar.getProgress() + 10 + "");
		radius = Integer.parseInt(progressText.getText().toString());
		palaceOverlay.removeAll();
		draw(point, radius);
		mMapController.setCenter(point);
		mMapController.setZoom(zoomOk(radius));
		mMapView.refresh();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * 根据圆的半径控制地图缩放值
	 * 
	 * @param radius
	 *            圆半径
	 * @return 地图缩放值
	 */
	private int zoomOk(int radius) {

		// Larger circles get lower zoom levels: below 80 m gives 20, 80–199 gives 17, 200–499
		// gives 16, 500–999 gives 15, 1000–2999 gives 14, 3000–4999 gives 13, and 5000 or more
		// gives 12.
		return radius < 80 ? 20 : 80 <= radius && radius < 200 ? 17
				: radius >= 200 && radius < 500 ? 16 : radius >= 500
						&& radius < 1000 ? 15 : radius >= 1000 && radius < 3000 ? 14
						: radius >= 3000 && radius < 5000 ? 13 : 12;
	}

	// 修改确定按钮状态
	public void setFenceTick() {
		// Re-enables the confirm control after its click listener or onBackPressed disabled it.
		set_fence_tick.setEnabled(true);

	}
}
