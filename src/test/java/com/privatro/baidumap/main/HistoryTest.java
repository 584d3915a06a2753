/*
 * Exercises route history. A day is picked from a list dialog, and the fetched points become a
 * line overlay with markers. The figure fields show top speed, distance, moving minutes and
 * stopped minutes, and playback walks the popup through each point. Tests read the activity's
 * fields and its handler directly. A second, custom range must replace every figure and drop any
 * paused playback. Entry from the tracking popup or from the time picker passes its choice through
 * intent extras.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.Overlay;
import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.OverItemT;
import com.privatro.baidumap.handler.HistoryHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class HistoryTest extends PlatformTest {

	private HistoryActivity openHistory() {
		HistoryActivity history = openFromList("demo", "demo123", R.id.toolbar_car_history, "bcx-10001");
		// The day list is a dialog shown on open, and tests act on it through the latest dialog.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return history;
	}

	private static void pickDay(int position) {
		ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// Builds the row view and clicks it, so the list's item listener runs as it would on a
		// real tap.
		days.performItemClick(days.getAdapter().getView(position, null, days), position, position);
	}

	/**
	 * Matches the exact class, so a subclass instance is never returned when its superclass is
	 * asked for; returns null when no overlay matches.
	 */
	static <T extends Overlay> T overlay(HistoryActivity h, Class<T> type) {
		for (Overlay o : h.mMapView.getOverlays()) {
			if (type == o.getClass()) {
				return type.cast(o);
			}
		}
		return null;
	}

	private static int minutes(TextView v) {
		// Strips the trailing minute unit and semicolon, so "25分;" parses as 25.
		return Integer.parseInt(v.getText().toString().replace("分;", ""));
	}

	@Test
	public void todaysRouteShowsLineMarkersFiguresAndStopThenPlaysToTheEnd() {
		HistoryActivity history = openHistory();
		pickDay(0);
		AppRunner.waitFor(() -> overlay(history, GraphicsOverlay.class) != null);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Today's query starts at midnight of the current day.
		assertEquals(today + " 00:00:00", last(server.calls("getHistoryB")).params.get("timestart"));
		assertEquals(7, overlay(history, GraphicsOverlay.class).getAllGraphics().get(0).getGeometry().getPoints().length);
		// The first marker sits on the first fetched point.
		assertEquals(history.p.get(0), overlay(history, ItemizedOverlay.class).getItem(0).getPoint());
		assertEquals("60km/h;", history.tv_speed_val.getText().toString());
		assertTrue(history.tv_running_val.getText().toString().matches("[1-9][0-9.]*公里;"));
		int moving = minutes(history.tv_time_val), stopped = minutes(history.tv_stoptime_val);
		// Moving and stopped minutes add up to the 45-minute route, within one minute of rounding,
		// and include the 20-minute stop.
		assertTrue(moving > 0 && stopped >= 20 && Math.abs(moving + stopped - 45) <= 1);

		OverItemT stops = overlay(history, OverItemT.class);
		assertEquals(1, stops.size());
		HistoryHandler handler = ReflectionHelpers.getField(history, "historyHandler");
		// The stop's address is looked up after drawing, so a tap before it arrives would show an
		// empty address.
		AppRunner.waitFor(() -> handler.lastStop.get(0).getAddress() != null);
		tap(history.mMapView, stops.getItem(0).getPoint());
		assertEquals(View.VISIBLE, history.dotView.getVisibility());
		assertTrue(text(history.dotView, R.id.starttime_value).endsWith("08:15:00"));
		assertEquals("20分", text(history.dotView, R.id.stoptime_values));
		assertEquals("宁波市江北区人民路", text(history.dotView, R.id.address_values));

		// Playing from the start runs to the last point at 08:45, where the over toast appears.
		history.findViewById(R.id.play).performClick();
		waitForToast(history.getString(R.string.toast_history_over));
		assertTrue(text(history.popView, R.id.ecar_gpstime_value).endsWith("08:45:00"));
		assertEquals("30km/h", text(history.popView, R.id.ecar_speed_value));

		// Play, 350 ms of playback, then play again pauses mid-route, leaving state that the new
		// range below must clear.
		history.findViewById(R.id.play).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		history.findViewById(R.id.play).performClick();
		history.findViewById(R.id.popu).performClick();
		pickDay(3);
		// The range dialog is set to today, 08:04 to 08:36, which leaves out the earliest and
		// latest points.
		Dialog range = ShadowDialog.getLatestDialog();
		((TextView) range.findViewById(R.id.et_date)).setText(today);
		((TextView) range.findViewById(R.id.et_starttime)).setText("08:04");
		((TextView) range.findViewById(R.id.et_endtime)).setText("08:36");
		range.findViewById(R.id.custom_ok).performClick();
		AppRunner.waitFor(() -> overlay(history, GraphicsOverlay.class) != null);
		assertEquals("a second range keeps none of the first one's figures nor its paused playback", "50km/h;",
				history.tv_speed_val.getText().toString());
		// The toast count is taken first, so the wait below only passes on a toast from this new
		// playback.
		int shown = ShadowToast.shownToastCount();
		history.findViewById(R.id.play).performClick();
		AppRunner.waitFor(() -> ShadowToast.shownToastCount() > shown);
		// Playback of the narrowed range ends on its last point at 08:35, with 1.5 km covered.
		assertTrue(text(history.popView, R.id.ecar_gpstime_value).endsWith("08:35:00"));
		assertEquals("1.5公里", text(history.popView, R.id.ecar_tv_mileage_values));
	}

	@Test
	public void dayWithoutPointsSaysSo() {
		HistoryActivity history = openHistory();
		pickDay(1);
		waitForToast(history.getString(R.string.toast_history_norecord));
		// With no points, the speed figure reads zero.
		assertEquals("0km/h", history.tv_speed_val.getText().toString());
	}

	@Test
	public void historyFromTheTrackPopupQueriesAtOnceAndGoesBackToTheMap() {
		TrackMapActivity map = openFromList("demo", "demo123", R.id.toolbar_car_tracking, "bcx-10001");
		AppRunner.waitFor(() -> map.carOverlay.size() == 1);
		map.popView.findViewById(R.id.another_history).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		days.findViewById(R.id.today_history).performClick();
		Intent open = expectStarted(HistoryActivity.class);
		// Opened from the tracking popup, the screen gets "track" as previous, and its back button
		// returns to the map; the today button queries at once without the day list.
		assertEquals("track", open.getStringExtra("previous"));
		HistoryActivity history = AppRunner.open(open);
		AppRunner.waitFor(() -> overlay(history, GraphicsOverlay.class) != null);
		history.findViewById(R.id.back).performClick();
		expectStarted(TrackMapActivity.class);
	}

	@Test
	public void chosenRangeOpensHistoryAndStartMustPrecedeEnd() {
		Activity tab = signIn("demo", "demo123");
		select(tab, "bcx-10001");
		Intent choose = new Intent().putExtra("gpstime", "2014/03/03 10:30:00").putExtra("stoptime", "1800");
		Activity select = Robolectric.buildActivity(SelectTimeActivity.class, choose).setup().get();
		// The picker fills from the extras: gpstime 10:30 less stoptime 1800 seconds gives the
		// 10:00 end, and the start is two hours earlier at 08:00.
		assertEquals("2014-03-03", text(select.getWindow().getDecorView(), R.id.et_date));
		assertEquals("08:00", text(select.getWindow().getDecorView(), R.id.et_starttime));
		assertEquals("10:00", text(select.getWindow().getDecorView(), R.id.et_endtime));
		click(select, R.id.custom_ok);
		Intent open = expectStarted(HistoryActivity.class);
		// DateTime packs date, start, end and the date again, separated by commas.
		assertEquals("2014-03-03,08:00,10:00,2014-03-03", open.getStringExtra("DateTime"));
		assertEquals("29.868", open.getStringExtra("latitude"));

		select = Robolectric.buildActivity(SelectTimeActivity.class, choose).setup().get();
		type(select, R.id.et_starttime, "11:00");
		click(select, R.id.custom_ok);
		// A start of 11:00, after the 10:00 end, is refused with a toast and nothing opens.
		assertEquals(select.getString(R.string.toast_history_stime), toast());
		click(select, R.id.custom_cancel);
		expectStarted(TrackMapActivity.class);
	}
}
