/*
 * Builds the bottom toolbar of five tappable layouts inside MainTabActivity and routes each tap to
 * another screen. Every tap reads the current car list from MainApplication and checks how many
 * cars it holds. For tracking, history and monitoring it also rejects any car whose address holds
 * one of three status strings. It then starts the target activity with extras and finishes the
 * host activity. onCreateView must set the host and views before the shared listener is attached.
 */
package com.privatro.baidumap.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.main.AddTerminalActivity;
import com.privatro.baidumap.main.HistoryActivity;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.main.MonitoringActivity;
import com.privatro.baidumap.main.MoreActivity;
import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ToolbarFragment extends Fragment{

	protected static final String TAG = "ToolbarFragment";
	
	private RelativeLayout homeView;	
	private RelativeLayout historyView;
	private RelativeLayout monView;
	private RelativeLayout settingView;
	private RelativeLayout moreView;
	
	/**
	 * Host activity, cast in onCreateView; hosting this fragment in any other activity type throws
	 * ClassCastException there.
	 */
	private MainTabActivity mta;
	private MainApplication mainApp;
	/**
	 * Car picked by the tracking or history branch; it is only read within the same click.
	 */
	private Car c = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.toolbar_main,container, false);
		// Set before any click can happen, because every branch uses mta as the Intent context and
		// then finishes it.
		mta = (MainTabActivity)getActivity();
		// Must run before setOnClickListener, otherwise the view fields are still null and
		// attaching listeners throws NullPointerException.
		initMainView(view);
		setOnClickListener();
		return view;
	}

	private void initMainView(View view) {
		mainApp = (MainApplication) getActivity().getApplication();
		
		homeView = (RelativeLayout) view.findViewById(R.id.toolbar_car_tracking);	
		historyView = (RelativeLayout) view.findViewById(R.id.toolbar_car_history);
		monView = (RelativeLayout) view.findViewById(R.id.toolbar_car_monitoring);
		settingView = (RelativeLayout) view.findViewById(R.id.toolbar_car_order);
		moreView = (RelativeLayout) view.findViewById(R.id.toolbar_car_more);
	}
	// ToolbarFragment 点击监听器的设置
	private void setOnClickListener() {
		homeView.setOnClickListener(listener);	
		historyView.setOnClickListener(listener);
		monView.setOnClickListener(listener);
		settingView.setOnClickListener(listener);
		moreView.setOnClickListener(listener);
	}

	//ToolbarFragment 底部工具条的点击事件。
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Fetched anew on each click, so a selection changed elsewhere is seen; a null list is
			// handled the same as an empty one.
			List<Car> carList = mainApp.getNewList(); //获取新的车辆列表
			Date date = new Date();
			@SuppressWarnings("unused")
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			
			// 判断点击事件
			int id = v.getId();
			// The tapped view's id picks the branch; an id not listed falls to default and nothing
			// happens.
			switch (id) {
			
				//点击了 “单车追踪” 按钮
				case R.id.toolbar_car_tracking:
					// 未勾选车辆
					if(carList==null||carList.size()==0){  //判断是否勾选车辆
						SystemUtil.showMessage(getActivity(), R.string.toast_track_choose);
					}else if(carList.size()==1){// 勾选一辆车
						// Tracking needs exactly one car, so with two cars selected the "only"
						// toast shows instead.
						if (isAvailable(carList)) {
							c = carList.get(0);
							Intent mTrack = new Intent(mta,
									TrackMapActivity.class);
							// 关键代码，确保只有一个主页
							mTrack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Passes the car's model, ctrl and stat strings to the tracking
							// screen.
							Bundle bundle = new Bundle();
							bundle.putString("model", c.getModel());
							bundle.putString("ctrl", c.getCtrl());
							bundle.putString("stat", c.getStat());
							mTrack.putExtras(bundle);
							startActivity(mTrack); // 启动追踪界面
							// Ends the tab screen after starting the next one, so it is removed
							// from the back stack.
							mta.finish();
						}
					}else{// 勾选多辆车
						SystemUtil.showMessage(mta, R.string.toast_track_only);
					}
					break;
				
				//点击了 “历史轨迹” 按钮
				case R.id.toolbar_car_history:
					// 未勾选车辆
					if(carList==null||carList.size()==0){
						SystemUtil.showMessage(mta, R.string.toast_history_choose);
					}else if(carList.size()==1){//勾选了一辆车
						c = carList.get(0);
						if (isAvailable(carList)) {
							Intent mHistory = new Intent(mta, HistoryActivity.class);
							// 关键代码，确保只有一个主页
							mHistory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();						
							// The key name is used exactly as written, with "maintab" marking
							// where the history screen was opened from.
							bundle.putString("privous", "maintab");								
							bundle.putString("gpstime", c.getGpstime());						
							bundle.putString("stoptime", c.getStoptime());						
							bundle.putString("latitude", c.getLat());
							bundle.putString("longitude", c.getLon());
							bundle.putString("blat",c.getBlat());
							bundle.putString("blat1",c.getBlat1());
							bundle.putString("blng",c.getBlng());
							bundle.putString("blng1",c.getBlng1());
							mHistory.putExtras(bundle);
							startActivity(mHistory);//启动了历史轨迹 界面
							mta.finish();
							
						}
					}
					break;
					
				// MonitoringActivity 集中调度	
				case R.id.toolbar_car_monitoring:
					// 未勾选车辆
					if(carList==null||carList.size()==0){
						SystemUtil.showMessage(mta, R.string.toast_monitoring_choose);
					}else{//勾选了一辆车或多辆车					
						// Monitoring accepts one or more cars, but a single failing car blocks the
						// whole list.
						if(isAvailable(carList)){
							Intent monInent = new Intent(mta, MonitoringActivity.class);
							// 关键代码，确保只有一个主页
							monInent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();							
							bundle.putInt("flag", 2);
							monInent.putExtras(bundle);
							startActivity(monInent);
							mta.finish();
						}
					}
					break;
					
				//AddTerminalActivity  终端绑定
				case R.id.toolbar_car_order:
					// Unlike the other screens, this branch needs no selected car and sets no
					// CLEAR_TOP flag; it only adds the listPrevious extra.
					Intent _intent = new Intent(mta,AddTerminalActivity.class);
					_intent.putExtra("listPrevious", true);
					startActivity(_intent);
					mta.finish();
					break;
					
				//MoreActivity 更多
				case R.id.toolbar_car_more:
					Intent mMore = new Intent(mta, MoreActivity.class);
					// 关键代码，确保只有一个主页
					mMore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bde = new Bundle();
					bde.putInt("flag", 3);
					mMore.putExtras(bde);
					startActivity(mMore);
					mta.finish();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 判断车辆属性
	 */
	private boolean isAvailable(List<Car> carList){
		// An empty list skips the loop and is reported as available.
		if (carList.size() != 0) {
			// Scans in list order and stops at the first car whose address matches a status
			// string, so with two failing cars only the first one's toast appears.
			for (Car car : carList) {
				// 判断车辆设备是否到期
				if ("设备已过期".equals(car.getAddress())) {
					Toast.makeText(getActivity(), "设备已过期", Toast.LENGTH_SHORT).show();
					return false;
				} else if ("待机未上线".equals(car.getAddress())) {
					Toast.makeText(getActivity(), "设备待机未上线", Toast.LENGTH_SHORT).show();
					return false;
				} else if ("电压不符".equals(car.getAddress())) {
					Toast.makeText(getActivity(), "设备电压不符", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		// Reached only when no car's address matched any of the three strings.
		return true;
	}
}
