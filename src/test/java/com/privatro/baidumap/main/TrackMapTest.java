/*
 * Drives the tracking map for one device at a time. The marker and popup show the latest position,
 * speed, status and address read by polling, and taps open or close the popup. Buttons switch
 * satellite mode, show the user's own position or draw a cell-station circle. A fence watch
 * service polls positions in the background and notifies on each fence crossing. Its polls are
 * told apart from the map's by an empty yzUn parameter. Tests move devices on the fake server,
 * wait for the next poll, and check that closing the map or stopping the watch ends all polling.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.service.HintService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class TrackMapTest extends PlatformTest {

	private TrackMapActivity openMap(String account, String pwd, String device) {
		TrackMapActivity map = openFromList(account, pwd, R.id.toolbar_car_tracking, device);
		// Waits for both the marker and the address, because the address arrives after the
		// position.
		AppRunner.waitFor(() -> map.carOverlay.size() == 1 && text(map, R.id.ecar_tv_address_values).length() > 0);
		return map;
	}

	static String text(TrackMapActivity map, int id) {
		return text(map.popView, id);
	}

	private static <T extends Overlay> T overlay(TrackMapActivity map, Class<T> type) {
		for (Overlay o : map.mMapView.getOverlays()) {
			// Unlike HistoryTest's helper, any subclass instance matches here.
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	@Test
	public void trackingShowsTheCarWithItsPopupAndFollowsIt() {
		TrackMapActivity map = openMap("demo", "demo123", "bcx-10001");
		GeoPoint car = map.carPoint;
		// The device reports 29.868 and the map adds 0.0032, so the marker is at 29871200.
		assertEquals((int) ((29.868 + 0.0032) * 1e6), car.getLatitudeE6());
		assertEquals(R.drawable.ren_run_zd, shadowOf(map.carOverlay.getItem(0).getMarker()).getCreatedFromResId());
		assertEquals("bcx-10001", text(map, R.id.ecar_name_value));
		assertEquals("行驶(正东)", text(map, R.id.ecar_status_value));
		assertEquals("45km/h", text(map, R.id.ecar_stoptime_value));
		assertEquals("开", text(map, R.id.tv_acc_val));
		assertEquals("宁波市鄞州区中山东路", text(map, R.id.ecar_tv_address_values));

		// 3000000 E6 units is three degrees north, far from the marker's tap area.
		tap(map.mMapView, new GeoPoint(car.getLatitudeE6() + 3000000, car.getLongitudeE6()));
		assertEquals("a tap away from the car closes the popup", View.GONE, map.popView.getVisibility());
		tap(map.mMapView, car);
		assertEquals(View.VISIBLE, map.popView.getVisibility());

		map.findViewById(R.id.satellit).performClick();
		assertTrue(map.mMapView.isSatellite());
		// Satellite mode is saved as "True" under key "1"; menu item 2 turns it off again and
		// stores the mode label.
		assertEquals("True", prefs().getString("1", ""));
		shadowOf(map).clickMenuItem(2);
		assertFalse(map.mMapView.isSatellite());
		assertEquals("卫星模式", prefs().getString("mode", ""));

		server.setPosition("358899050010001", 29.858, 121.536);
		server.setSpeed("358899050010001", 130);
		// A new GeoPoint object at 29.8612, which is 29.858 plus the offset, shows that the next
		// poll has landed.
		AppRunner.waitFor(() -> map.carPoint != car && map.carPoint.getLatitudeE6() == (int) ((29.858 + 0.0032) * 1e6));
		AppRunner.waitFor(() -> "宁波市江北区人民路".equals(text(map, R.id.ecar_tv_address_values)));
		assertEquals("130km/h", text(map, R.id.ecar_stoptime_value));
		// At 130 km/h the marker keeps the same moving icon it had at 45.
		assertEquals("a speeding car has the moving icon", R.drawable.ren_run_zd,
				shadowOf(map.carOverlay.getItem(0).getMarker()).getCreatedFromResId());
	}

	@Test
	public void stoppedGT03AShowsStillWithItsHeadingIcon() {
		TrackMapActivity map = openMap("demo", "demo123", "bca-20002");
		assertEquals("静止", text(map, R.id.ecar_status_value));
		assertEquals(R.drawable.ren_stop_zn, shadowOf(map.carOverlay.getItem(0).getMarker()).getCreatedFromResId());
		assertEquals("no ACC row without ctrl bit 1", View.GONE, map.findViewById(R.id.ll_acc).getVisibility());
	}

	@Test
	public void offlineCarShowsOfflineWithoutStationButton() {
		TrackMapActivity map = openMap("demo", "demo123", "ddc-30003");
		assertEquals("离线", text(map, R.id.ecar_status_value));
		// An offline device gets its own marker icon and no station button.
		assertEquals(R.drawable.ddc_leaved_zb, shadowOf(map.carOverlay.getItem(0).getMarker()).getCreatedFromResId());
		assertEquals(View.GONE, map.findViewById(R.id.station).getVisibility());
	}

	@Test
	public void myPositionIsDrawnAndTheMapSpansCarAndMe() {
		TrackMapActivity map = openMap("demo", "demo123", "bcx-10001");
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		map.findViewById(R.id.imgv_start_location).performClick();
		MyLocationOverlay me = overlay(map, MyLocationOverlay.class);
		assertNotNull(me);
		slm.simulateLocation(fix(29.900));
		AppRunner.waitFor(() -> me.getMyLocation().latitude == 29.900);
		// The map centres on the fix itself, 29.900 as 29900000 with no offset added, and zooms
		// out below 18 so both car and user fit.
		assertEquals(29900000, map.mMapView.getMapCenter().getLatitudeE6());
		assertTrue(map.mMapView.getZoomLevel() < 18);

		// Toggling off removes the overlay and returns to zoom 18, centred on the car.
		map.findViewById(R.id.imgv_start_location).performClick();
		assertFalse(map.mMapView.getOverlays().contains(me));
		assertEquals(18f, map.mMapView.getZoomLevel(), 0);
		assertEquals(map.carPoint, map.mMapView.getMapCenter());
	}

	@Test
	public void stationButtonDrawsTheCellCircleOrSaysThereIsNone() {
		TrackMapActivity map = openMap("demo", "demo123", "bcx-10001");
		View station = map.findViewById(R.id.station);
		assertEquals(View.VISIBLE, station.getVisibility());
		station.performClick();
		AppRunner.waitFor(() -> overlay(map, GraphicsOverlay.class) != null);
		GraphicsOverlay circle = overlay(map, GraphicsOverlay.class);
		// The station circle has radius 600 around 29.866 plus the 0.0032 offset, shown at zoom
		// 15; a second press clears it and centres on the car again.
		assertEquals(600, circle.getAllGraphics().get(0).getGeometry().getRadius());
		assertEquals((int) ((29.866 + 0.0032) * 1e6), map.mMapView.getMapCenter().getLatitudeE6());
		assertEquals(15f, map.mMapView.getZoomLevel(), 0);
		station.performClick();
		AppRunner.waitFor(() -> circle.getAllGraphics().isEmpty());
		assertEquals(map.carPoint, map.mMapView.getMapCenter());
	}

	@Test
	public void noStationDataToasts() {
		TrackMapActivity map = openMap("demo", "demo123", "bca-20002");
		assertEquals(View.VISIBLE, map.findViewById(R.id.station).getVisibility());
		map.findViewById(R.id.station).performClick();
		waitForToast("抱歉，此设备无基站数据");
	}

	@Test
	public void crossingTheFenceNotifiesTheTrackingScreenOnceEachWay() {
		TrackMapActivity map = openMap("demo", "demo123", "bcx-10001");
		// Opening the map starts HintService; Robolectric does not run started services by itself,
		// so the test builds and starts it.
		Intent hint = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HintService.class.getName(), hint.getComponent().getClassName());
		Robolectric.buildService(HintService.class, hint).create().startCommand(0, 1);
		AppRunner.waitFor(() -> hintPolls() > 0);
		// Moving to 29.900 takes the car outside the fence, and moving back to 29.868 brings it
		// inside.
		server.setPosition("358899050010001", 29.900, 121.544);
		String out = alert(map);
		assertTrue(out.contains("bcx-10001") && out.contains("驶出围栏"));
		server.setPosition("358899050010001", 29.868, 121.544);
		assertTrue(alert(map).contains("驶入围栏"));
		int polls = hintPolls();
		// Two more polls with the car unmoved must raise no further notification.
		AppRunner.waitFor(() -> hintPolls() >= polls + 2, 20);
		AppRunner.waitFor(() -> true);
		assertTrue("no second alert while the car stays", shadowOf(notifications(map)).getAllNotifications().isEmpty());
	}

	@Test
	public void fenceWatchKeepsOffTheMainThreadAndOnlyTheLatestStartPollsUntilStopped() {
		// The 1500 ms delay on the fence query would show up in the start timing below if the
		// query blocked the caller.
		server.setDelay("selWLnew", 1500);
		// the fence of device 1 watched for another device, whose reads no other test's watch makes
		Intent hint = new Intent(RuntimeEnvironment.getApplication(), HintService.class).putExtra("t_id", "1")
				.putExtra("sn", "358899050050005");
		ServiceController<HintService> watch = Robolectric.buildService(HintService.class, hint).create();
		long start = System.currentTimeMillis();
		watch.startCommand(0, 1);
		// startCommand returns within a second despite the delayed query, so the query runs off
		// the calling thread.
		assertTrue("the fence query holds no screen up", System.currentTimeMillis() - start < 1000);
		AppRunner.waitFor(() -> polls("358899050050005", true) > 0);
		// A second start issues a second fence read, and destroy must then stop every poll, which
		// is checked over six seconds.
		watch.startCommand(0, 2);
		AppRunner.waitFor(() -> server.calls("selWLnew").size() == 2);
		pause(3000);
		watch.destroy();
		int polls = polls("358899050050005", true);
		pause(6000);
		assertEquals("no poll goes on once the service is stopped", polls, polls("358899050050005", true));
	}

	@Test
	public void closingTheMapStopsItsPollingAndMyPosition() {
		MainTabActivity tab = signIn("child1", "child123");
		select(tab, "sub-50005");
		click(tab, R.id.toolbar_car_tracking);
		ActivityController<TrackMapActivity> screen = Robolectric.buildActivity(TrackMapActivity.class, AppRunner.nextStarted())
				.setup();
		TrackMapActivity map = screen.get();
		AppRunner.waitFor(() -> map.carOverlay.size() == 1);
		ShadowLocationManager slm = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		map.findViewById(R.id.imgv_start_location).performClick();
		MyLocationOverlay me = overlay(map, MyLocationOverlay.class);
		slm.simulateLocation(fix(29.850));
		AppRunner.waitFor(() -> me.getMyLocation().latitude == 29.850);

		screen.pause().stop().destroy();
		// Counts only map polls, which are signed requests, for this device, taken after the
		// screen is gone.
		int polls = polls("358899050050005", false);
		slm.simulateLocation(fix(29.900));
		// No new map poll may appear over 11 seconds, and the later fix must not reach the removed
		// overlay.
		pause(11000);
		assertEquals("no poll after the screen is gone", polls, polls("358899050050005", false));
		assertEquals(29.850, me.getMyLocation().latitude, 0);
	}

	/**
	 * Builds a GPS fix at the given latitude and a fixed longitude, stamped with the current time.
	 */
	private static Location fix(double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(121.600);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	private static NotificationManager notifications(TrackMapActivity map) {
		return (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Waits for the next fence notification, takes it away and returns its text. */
	private static String alert(TrackMapActivity map) {
		ShadowNotificationManager nm = shadowOf(notifications(map));
		AppRunner.waitFor(() -> !nm.getAllNotifications().isEmpty(), 20);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("围栏消息", shadowOf(n).getContentTitle().toString());
		// cancelAll clears the notification, so the next alert call waits for a new one and the
		// final empty check only sees later notifications.
		notifications(map).cancelAll();
		return shadowOf(n).getContentText().toString();
	}

	private int hintPolls() {
		// Counts fence-watch polls for the serial of bcx-10001.
		return polls("358899050010001", true);
	}

	/** Position reads of one device, by the fence watch (which signs no request) or by a map. */
	private int polls(String sn, boolean watch) {
		int n = 0;
		for (platform.PlatformServer.Call c : server.calls("getTerminalBySnB")) {
			// Watch requests carry an empty yzUn and map requests a non-empty one, so comparing
			// isEmpty with watch selects one kind.
			if (c.params.get("sn").equals(sn) && c.params.get("yzUn").isEmpty() == watch) {
				n++;
			}
		}
		return n;
	}
}
