/*
 * Follows up a command sent to a device by polling WebService.feedback every 6 seconds, at most
 * six times. On a "1" reply it clears the command's pending flag in the "bcaorder" preferences,
 * posts a success message and broadcasts "com.gps.refresh". After six replies without "1" it
 * clears the flag and posts a failure. The handler, created in onCreate, turns those messages into
 * notifications, so the timer thread never builds notifications itself. The credentials come from
 * MainApplication.
 */
package com.privatro.baidumap.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.privatro.baidumap.R;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class OrderService extends Service {

	private SharedPreferences sharedPreferences;
	private MyHandler myHandler;

	private MainApplication app = MainApplication.getInstance();
	/**
	 * The credentials are read once, when the service object is constructed, and used for every
	 * poll.
	 */
	private final String username = app.getUserName();
	private final String pwd = app.getMd5pwd();

	/**
	 * The name argument is ignored; all set-up happens in onCreate.
	 */
	public OrderService(String name) {}

	public OrderService() {}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = getSharedPreferences("bcaorder",
				Activity.MODE_PRIVATE);
		// Created in onCreate, so its messages are handled on the service's main thread rather
		// than the timer thread.
		myHandler = new MyHandler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent and so no command to follow.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		final String cname = intent.getStringExtra("cname");
		final String sn = intent.getStringExtra("sn");
		final String order = intent.getStringExtra("order");
		final String tname = intent.getStringExtra("tname");
		final String ordertype = intent.getStringExtra("ordertype");

		new Thread(new Runnable() {
			// This counter belongs to the runnable of one start command, so overlapping commands
			// count their polls separately.
			int index = 0;

			@Override
			public void run() {
				final Timer timer = new Timer();
				// The first poll comes after 6000 ms and then every 6000 ms, so failure is
				// declared about 36 seconds after the start.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						index++;
						SoapObject so = WebService.feedback(username, pwd, sn,
								cname);
						System.out.println(so);
						// A null reply counts as not done yet and uses up one of the six polls.
						String flag = so == null ? "" : so.getProperty(0).toString();

						if ("1".equals(flag)) {
							timer.cancel();
							Editor editor = sharedPreferences.edit();
							// The key is sn followed by ordertype, and it is set to false on both
							// success and failure, ending the command's pending state.
							editor.putBoolean(sn + ordertype, false);
							editor.commit();

							Message msg = myHandler.obtainMessage();
							msg.what = ProcessStatus.feedback_success;
							// The text names the device by tname and the command by order; the
							// handler passes it to the notification as its ticker prefix and
							// content.
							msg.obj = "设备[" + tname + "]成功执行" + order + "命令";
							myHandler.sendMessage(msg);

							Intent _intent = new Intent();
							_intent.setAction("com.gps.refresh");
							// The broadcast goes out only on success.
							sendBroadcast(_intent);

						} else if (index == 6) {
							// Cancelling stops further polls; the timer then has nothing left to
							// run.
							timer.cancel();
							Editor editor = sharedPreferences.edit();
							editor.putBoolean(sn + ordertype, false);
							editor.commit();

							Message msg = myHandler.obtainMessage();
							msg.what = ProcessStatus.feedback_fail;
							msg.obj = "设备[" + tname + "]未成功执行" + order + "命令";
							myHandler.sendMessage(msg);
						}
					}
				}, 6000, 6000);
			}
		}).start();

		// The superclass return value lets the system restart the service, and that restart is why
		// a null intent must be handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	private void showSuccessNotification(String order) {
		System.out.println("orderservice");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(
				getApplicationContext());

		builder.setTicker(order + "命令执行成功");
		builder.setContentText(order);
		builder.setContentTitle("命令设置");
		builder.setAutoCancel(true);
		builder.setVibrate(new long[]{0, 500});
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.notification_iconer));
		builder.setSmallIcon(R.drawable.iconner);

		Notification notification = builder.getNotification();
		// Both notifications use id 1, so a newer result replaces the one shown before.
		nm.notify(1, notification);

	}

	private void showFailNotification(String order) {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(
				getApplicationContext());

		builder.setTicker(order + "命令执行失败");
		builder.setContentText(order);
		builder.setContentTitle("命令设置");
		builder.setAutoCancel(true);
		builder.setVibrate(new long[]{0, 500});
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.notification_iconer));
		builder.setSmallIcon(R.drawable.iconner);

		Notification notification = builder.getNotification();
		nm.notify(1, notification);

	}

	class MyHandler extends Handler {

		public MyHandler() {}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.what selects the notification, and msg.obj holds the prepared text; other codes
			// are ignored.
			switch (msg.what) {
				case ProcessStatus.feedback_success :
					showSuccessNotification(msg.obj.toString());
					break;
				case ProcessStatus.feedback_fail :
					showFailNotification(msg.obj.toString());
					break;
				default :
					break;
			}

		}

	}

}
