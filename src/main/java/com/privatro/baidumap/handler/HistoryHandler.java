/*
 * Drives the history screen of a tracked vehicle: the background query posts status codes, and
 * this handler turns them into a progress dialog, trip statistics and map overlays on the
 * HistoryActivity. On completion it copies the non-null points and their parallel speed, mileage,
 * time and direction lists into the activity's display lists. It then computes distance, top
 * speed, moving time and stop time, and draws the route, start, stop and end markers. Stop points
 * come from getStop, which scans activity.line for time gaps and fetches each stop's address on
 * its own thread. The ProgressDialog is created on Query_Start and closed on completion or on
 * Network_Host_Not_Found, so Query_Start must arrive first for a dialog to show.
 */
package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.LineOverlay;
import com.privatro.baidumap.adapter.OverItemT;
import com.privatro.baidumap.main.HistoryActivity;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.Line;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SystemUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * @Title: HistoryHandler.java
 * @Description: 3002(停止读取历史记录), 1005(历史数据加载中),1000(历史记录查询开始),1002(历史记录查询结束), 
 * 4800(获取到具体地址信息)
 */
public class HistoryHandler extends BaseHandler {
	/**
	 * All handler state reads and writes the activity's public lists and views directly, so those
	 * lists must be filled before Query_Completed is posted.
	 */
	HistoryActivity activity = null;
	MainApplication mainApp = null;
	ProgressDialog pd = null;
	Drawable startMark, hendMark, stopMark;
	ArrayList<Integer> index;
	String address;
	public Line line;
	/**
	 * Filled only with stops that matched a plotted point; nothing in this class clears it, so a
	 * second completion message appends to it again.
	 */
	public ArrayList<Line> lastStop; // 停留点最终点集合
	LineOverlay lineOverlay;

	public HistoryHandler(HistoryActivity activity) {
		this.activity = activity;
		super.activity = activity;
		mainApp = (MainApplication) activity.getApplication();

		startMark = activity.getResources().getDrawable(R.drawable.start);
		hendMark = activity.getResources().getDrawable(R.drawable.hend);
		stopMark = activity.getResources().getDrawable(R.drawable.stop);

		index = new ArrayList<Integer>();
		lastStop = new ArrayList<Line>();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int success = msg.what;
		switch (success) {
		case ProcessStatus.Query_Start:// 查询开始
			// Global flag that other code can read to tell whether a query dialog is up; it is
			// cleared again only in the Query_Completed branch.
			Constant.isDialogShowing = true;
			pd = new ProgressDialog(activity);
			pd.setMessage("正在查询历史记录,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			if (Constant.isDebug)
				Log.i("BaseHandler", "query_Start");
			break;
		// Falls through on purpose: after the address label is updated, the whole completion path
		// runs again and rebuilds the statistics and overlays.
		case ProcessStatus.get_stopdot_address:// 获取到具体地址信息, 之后继续执行查询结束的处理
			activity.address.setText(activity.addr);
		case ProcessStatus.Query_Completed:// 查询完的结束标记
			/** 如果查到两个以上的记录点,开始展示点集合,否则提示没有记录 */
			int pLength = activity.pArray.size();
			// Fewer than three raw points counts as no record: all four statistics are shown as
			// zero and a toast is raised.
			if (pLength > 2) {

				try {
					if (pLength >= 2) {
						// Index i is used in speeds, mileages, gpstimes and getDirs too, so these
						// lists must be at least as long as points; an exception stops the copy
						// and leaves the display lists partly filled.
						for (int i = 0; i < activity.points.size(); i++) {
							if (activity.points.get(i) != null) {
								activity.s.add(activity.speeds.get(i));
								activity.spe.add(activity.speeds.get(i));
								activity.mile.add(activity.mileages.get(i));
								activity.gps.add(activity.gpstimes.get(i));
								activity.dirs.add(activity.getDirs.get(i));
								activity.p.add(activity.points.get(i));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 里程
				float mils = 0;
				// Each segment distance is already rounded to two decimals, and the running total
				// is rounded again; for example 1.234 plus 2.226 gives 3.46.
				for (int i = 0; i < activity.points.size() - 1; i++) {
					mils = (float) (Math.round((getDistance51Map(activity.points.get(i), activity.points.get(i + 1)) + mils) * 100.0) / 100.0);
				}
				DecimalFormat df = new DecimalFormat("#.##");
				activity.tv_running_val.setText(df.format(mils) + "公里;");
				// 最高时速: 按时速从大到小排序
				Collections.sort(activity.s, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return new Integer((String) o2).compareTo(new Integer((String) o1));
					}
				});
				if (activity.s.size() > 0) {
					String s = activity.s.get(0);
					activity.tv_speed_val.setText(activity.s.get(0) + "km/h;");
				}
				// 移动时间
				int n = 0;
				int speedLength = 0;
				ArrayList<String> tempSpe = new ArrayList<String>();
				// Only speeds above zero count, so the average below is the mean moving speed. For
				// example, speeds 0, 30 and 60 give n = 90 and speedLength = 2.
				for (int i = 0; i < activity.speeds.size(); i++) {
					if (activity.speeds.get(i) != null) {
						if (Integer.parseInt(activity.speeds.get(i)) > 0) {
							tempSpe.add(activity.speeds.get(i));
							speedLength++;
						}
					}
				}
				for (int i = 0; i < tempSpe.size(); i++) {
					n += Integer.parseInt(tempSpe.get(i));
				}

				if (n != 0 && speedLength != 0) {
					// Distance over average speed gives hours, and times 60 gives minutes. For
					// example, 12 km at an average of 45 km/h gives 0.267 h, which is 16 minutes.
					float run = mils / ((float) n / speedLength);
					float runTime = run * 60;
					activity.tv_time_val.setText(Math.round(runTime) + "分;");

					// 停留时间
					String st = activity.gpstimes.get(0);
					String et = activity.gpstimes.get(activity.gpstimes.size() - 1);
					try {
						long diff = SystemUtil.diffTime(et, st);
						// Stop time is the diffTime span between the first and last GPS time minus
						// the moving minutes, truncated to an int and shown with the minute label.
						activity.tv_stoptime_val.setText((int) (diff - runTime) + "分;");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					activity.tv_time_val.setText("0分;");
					activity.tv_stoptime_val.setText("0分;");
				}

			} else {
				activity.tv_running_val.setText("0公里");
				activity.tv_speed_val.setText("0km/h");
				activity.tv_time_val.setText("0分;");
				activity.tv_stoptime_val.setText("0分;");
				SystemUtil.showMessage(activity, R.string.toast_history_norecord);
				activity.mMapView.refresh();

			}
			// Markers are drawn from the copied list p, so a record with enough raw points but all
			// null shows the no-record toast here.
			int length = activity.p.size();
			if (length != 0) {
				if (length >= 1) {
					// 画线段
					GraphicsOverlay graphicsOverlay = new GraphicsOverlay(activity.mMapView);
					activity.mMapView.getOverlays().add(graphicsOverlay);
					graphicsOverlay.setData(activity.drawLine());
					activity.mapController.animateTo(activity.p.get(0));

					//标出起点
					OverlayItem overItemS = new OverlayItem(activity.p.get(0), "", "");
					ItemizedOverlay<OverlayItem> itemOverlays = new ItemizedOverlay<OverlayItem>(startMark,
							activity.mMapView);
					itemOverlays.addItem(overItemS);
					activity.mMapView.getOverlays().add(itemOverlays);

					//标出停留点
					ArrayList<Line> lineStop = getStop();
					OverItemT ott = new OverItemT(stopMark, activity.mMapView, activity);
					if (lineStop.size() > 0) {
						for (int i = 0; i < lineStop.size(); i++) {
							Line line = lineStop.get(i);
							for (int j = 0; j < activity.p.size(); j++) {
								if (line.getPoint().equals(activity.p.get(j))) {
									OverlayItem overItemStop = new OverlayItem(line.getPoint(), "", "");
									ott.addItem(overItemStop);
									lastStop.add(line);
									break;
								}
							}
						}
						activity.mMapView.getOverlays().add(ott);
					}

					//标出终点
					OverlayItem overItemH = new OverlayItem(activity.p.get(length - 1), "", "");
					ItemizedOverlay<OverlayItem> itemOverlayh = new ItemizedOverlay<OverlayItem>(hendMark,
							activity.mMapView);
					itemOverlayh.addItem(overItemH);
					activity.mMapView.getOverlays().add(itemOverlayh);

					activity.mMapView.refresh();
				} else if (length == 1) {
					OverItemT overItemS = new OverItemT(startMark, activity.mMapView);
					OverlayItem item = new OverlayItem(activity.p.get(0), "", "");
					overItemS.addItem(item);
					activity.mMapView.getOverlays().clear();
					activity.mMapView.getOverlays().add(overItemS);
					activity.mMapView.refresh();
				}
				activity.playStop();

			} else {
				SystemUtil.showMessage(activity, R.string.toast_history_norecord);
				activity.mMapView.refresh();
			}
			if (pd != null) {
				Constant.isDialogShowing = false;
				pd.dismiss();
			}
			break;
		case ProcessStatus.Query_Parse:// 历史数据加载中
			Constant.isDialogShowing = true;
			if (pd != null)
				pd.setMessage("正在加载历史记录,请稍等...");
			if (Constant.isDebug)
				Log.i("BaseHandler", "query_Start");
			break;
		case ProcessStatus.Network_Host_Not_Found:// 停止读取历史记录
			if (pd != null)
				pd.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Great-circle (haversine) distance in kilometres between two E6 coordinates, using a radius
	 * of 6378.137 km and rounded to two decimals.
	 */
	public double getDistance51Map(GeoPoint p1, GeoPoint p2) {
		double lat1 = (double) p1.getLatitudeE6() / 1E6;
		double lng1 = (double) p1.getLongitudeE6() / 1E6;
		double lat2 = (double) p2.getLatitudeE6() / 1E6;
		double lng2 = (double) p2.getLongitudeE6() / 1E6;

		double radLat1 = (Math.PI * lat1 / 180);
		double radLat2 = (Math.PI * lat2 / 180);

		double a = radLat1 - radLat2;
		double b = (Math.PI * lng1 / 180) - (Math.PI * lng2 / 180);

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378.137;
		s = (Math.round(s * 100) / 100.0);
		return s;
	}

	public void sayHello() {

	}

	/**
	 * 获取停留点信息
	 * 
	 * @return
	 */
	public ArrayList<Line> getStop() {
		// Each point from index 1 to size-2 is checked, so the first and last points are never
		// reported as stops.
		ArrayList<Line> lineStop = new ArrayList<Line>();
		for (int i = 1; i < activity.line.size() - 1; i++) {
			// 每一个点与上个点的时间差
			try {
				SystemUtil.diffTime(activity.line.get(i).getGpstime(), activity.line.get(i - 1).getGpstime());
				// 当次点
				Line l = activity.line.get(i);
				// 当前点与下个点的时间差
				long trivall = SystemUtil.diffTime(activity.line.get(i + 1).getGpstime(), activity.line.get(i)
						.getGpstime());
				// 本次时速为0且与下个点时间差小于6时,向后找到第一个时速大于0的点,时间差>=6则纳入停留点统计
				if (Integer.parseInt(l.getSpeed()) == 0 && trivall < 6) {
					for (int j = i + 1; j < activity.line.size(); j++) {
						if (Integer.parseInt(activity.line.get(j).getSpeed()) > 0) {
							// 取得时间差
							long time = SystemUtil.diffTime(activity.line.get(j).getGpstime(), l.getGpstime());
							if (time >= 6) {
								synchronized (l) {
									l.setStatus("停止");
									String gpstime = l.getGpstime() + "--" + activity.line.get(j).getGpstime();
									l.setGpstime(gpstime);
									l.setTimer(time);
									getAddress(l);
									lineStop.add(l);
									// The point itself is the stop, so the outer loop resumes at j
									// after its own i++, which skips the stationary points inside
									// the stop.
									i = j - 1;
								}
							}
							break;
						}
					}
				}

				// 与下个点的时间差>=6,纳入停留点统计
				if (trivall >= 6) {
					synchronized (l) {
						l.setStatus("停止");
						String gpstime = l.getGpstime() + "--" + activity.line.get(i + 1).getGpstime();
						l.setGpstime(gpstime);
						l.setTimer(trivall);
						getAddress(l);
						lineStop.add(l);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lineStop;
	}

	/**
	 * 在后台线程中根据停留点坐标查询具体地址, 并写入停留点
	 */
	private void getAddress(final Line line) {
		// The query puts longitude before latitude, each converted from E6 to degrees.
		GeoPoint point = line.getPoint2();
		final String path = "http://g.gpsoo.net/o.jsp?i=" + point.getLongitudeE6() / 1e6 + "," + point.getLatitudeE6()
				/ 1e6 + ",0";
		// The address is written to the Line later from a background thread, so it may still be
		// unset when the stop is first shown.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String home = SystemUtil.getAddress(path);
				line.setAddress(home);
			}
		}).start();
	}
}
