/*
 * Checks the main tab's bottom toolbar. With a proper selection, each button starts its screen
 * with the selected car's data in the intent extras. Otherwise it shows a toast and starts
 * nothing. Tracking needs exactly one car, history and monitoring need at least one, and any
 * expired car in the selection blocks the action.
 */
package com.privatro.baidumap.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.main.AddTerminalActivity;
import com.privatro.baidumap.main.HistoryActivity;
import com.privatro.baidumap.main.MonitoringActivity;
import com.privatro.baidumap.main.MoreActivity;
import com.privatro.baidumap.main.TrackMapActivity;

import org.junit.Test;

public class ToolbarTest extends PlatformTest {

	@Test
	public void toolbarOpensTheScreenForTheSelection() {
		Activity tab = signIn("demo", "demo123");
		select(tab, "bcx-10001");
		click(tab, R.id.toolbar_car_tracking);
		// The model extra is taken from the selected car; bcx-10001 is a GT06.
		assertEquals("GT06", expectStarted(TrackMapActivity.class).getStringExtra("model"));
		click(tab, R.id.toolbar_car_history);
		assertEquals("29.868", expectStarted(HistoryActivity.class).getStringExtra("latitude"));
		select(tab, "bca-20002");
		click(tab, R.id.toolbar_car_monitoring);
		expectStarted(MonitoringActivity.class);
		click(tab, R.id.toolbar_car_order);
		assertEquals(true, expectStarted(AddTerminalActivity.class).getBooleanExtra("listPrevious", false));
		click(tab, R.id.toolbar_car_more);
		expectStarted(MoreActivity.class);
	}

	@Test
	public void selectionChecks() {
		Activity tab = signIn("demo", "demo123");
		click(tab, R.id.toolbar_car_tracking);
		assertEquals(tab.getString(R.string.toast_track_choose), toast());
		click(tab, R.id.toolbar_car_history);
		assertEquals(tab.getString(R.string.toast_history_choose), toast());
		click(tab, R.id.toolbar_car_monitoring);
		assertEquals(tab.getString(R.string.toast_monitoring_choose), toast());

		select(tab, "bcx-10001", "bca-20002");
		click(tab, R.id.toolbar_car_tracking);
		assertEquals(tab.getString(R.string.toast_track_only), toast());

		// Adding the expired bcx-40004 changes the message from too-many to expired, so the expiry
		// check comes before the count check.
		select(tab, "bcx-10001", "bca-20002", "bcx-40004");
		click(tab, R.id.toolbar_car_tracking);
		assertEquals("设备已过期", toast());
		// ddc-30003 is added to the existing selection, and the expired car still blocks
		// monitoring, which ignores counts.
		select(tab, "ddc-30003");
		click(tab, R.id.toolbar_car_monitoring);
		assertEquals("a blocked car blocks the whole selection", "设备已过期", toast());
		// None of the refused clicks may have queued an activity start.
		assertEquals(null, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getNextStartedActivity());
	}
}
