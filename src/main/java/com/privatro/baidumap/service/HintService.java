/*
 * Watches one terminal against its geofence and broadcasts when the terminal crosses the fence
 * edge. On start it fetches the fence for t_id. When the fence has aco "1", it polls the
 * terminal's position every 5 seconds and measures the distance from the fence centre. Each tick
 * compares the previous and current distance with the radius and broadcasts "com.seven.broadcast"
 * with "flag": 1 for entering, 2 for leaving, 0 otherwise. Fence fields are written by the start
 * thread and read by the timer thread.
 */
package com.privatro.baidumap.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privatro.baidumap.net.WebService;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class HintService extends Service {

	private String t_id;
	private String sn;
	private String driveType;
	private String rad;
	/**
	 * Distance in meters on the previous tick; each tick copies range into it after comparing.
	 */
	private double distance = 0;
	private double range = 0;
	/**
	 * Zero means no position has been read since the fence was loaded, so the first tick only
	 * seeds distance.
	 */
	private int flag = 0;
	private String lat, lng;
	private Intent intent;
	private int type;
	private Timer mTimer;
	private static final double EARTH_RADIUS = 6378137.0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent("com.seven.broadcast");
		System.out.println("---------------chm-------------");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		t_id = intent.getStringExtra("t_id");
		sn = intent.getStringExtra("sn");

		System.out.println(sn);

		// The fence query and the polls run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SoapObject so = WebService.getFence("", "", t_id, "", 8);
				if (so == null) {
					return;
				}

				// The reply holds the fence records two levels down. A Terminal value of "0" means
				// there is no fence, and no polling starts.
				SoapObject so1 = (SoapObject) ((SoapObject) so.getProperty(0))
						.getProperty(0);

				System.out.println(so1);

				if (!("0".equals(so1.getProperty("Terminal").toString()))) {
					SoapObject tempSo = (SoapObject) so1.getProperty(0);

					String aco = tempSo.getProperty("aco").toString();
					driveType = tempSo.getProperty("typ").toString();
					rad = tempSo.getProperty("rad").toString();
					lat = tempSo.getProperty("lat").toString();
					lng = tempSo.getProperty("lon").toString();
					flag = 0;

					// A new start replaces the polling of the previous one.
					if (mTimer != null) {
						mTimer.cancel();
					}
					// A new Timer is created even when aco is not "1", but then nothing is
					// scheduled on it.
					mTimer = new Timer();

					if ("1".equals(aco)) {
						// The first poll runs at once, then every 5000 ms.
						mTimer.schedule(new MyTimerTask(), 0, 5000);
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			SoapObject reply = WebService.getTrackMessage("", "", sn, 4);
			if (reply == null) {
				return;
			}
			SoapObject so = (SoapObject) ((SoapObject) reply.getProperty(0))
					.getProperty(0);
			SoapObject tempSo = (SoapObject) so.getProperty(0);

			String lat1 = tempSo.getProperty("lat").toString();
			String lng1 = tempSo.getProperty("lon").toString();
			System.out.println(so);

			if (flag == 0) {
				distance = DistanceOfTwoPoints(Double.parseDouble(lat1),
						Double.parseDouble(lng1), Double.parseDouble(lat),
						Double.parseDouble(lng));
				flag = 1;
			}

			range = DistanceOfTwoPoints(Double.parseDouble(lat1),
					Double.parseDouble(lng1), Double.parseDouble(lat),
					Double.parseDouble(lng));

			int dtype = Integer.parseInt(driveType);

			// typ selects what to report: 1 entering only, 2 leaving only, 3 both; any other value
			// sends 0.
			switch (dtype) {
				case 1 :
					driveIn(distance, range);
					break;
				case 2 :
					driveOut(distance, range);
					break;
				case 3 :
					driveIn(distance, range);
					driveOut(distance, range);
					break;
				default :
					type = 0;
					break;
			}

			// When both readings are on the same side of rad, type is cleared. Example with rad
			// 500: 620 then 480 keeps type 1 for entering, and 480 then 470 sends 0.
			if ((distance < Integer.parseInt(rad) && range < Integer
					.parseInt(rad))
					|| (distance > Integer.parseInt(rad) && range > Integer
							.parseInt(rad))) {
				type = 0;
			}
			distance = range;
			intent.putExtra("flag", type);
			sendBroadcast(intent);

		}

	}

	// Great-circle distance in meters between two lat/lng points
	public static double DistanceOfTwoPoints(double lat1, double lng1,
			double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula on a sphere of radius EARTH_RADIUS, giving the central angle in
		// radians.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places, for example 1234.567891 m becomes 1234.5679.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	private void driveIn(double distance, double range) {
		// A reading exactly on the radius counts as inside for entering and outside for leaving.
		if (distance > Integer.parseInt(rad) && range <= Integer.parseInt(rad))
			type = 1;
	}

	private void driveOut(double distance, double range) {
		if (distance < Integer.parseInt(rad) && range >= Integer.parseInt(rad))
			type = 2;
	}
}
