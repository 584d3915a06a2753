/*
 * Shows several chosen devices on one map. Each is a marker whose tap opens a popup filled with
 * that device's own name and address.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;

import org.junit.Test;

public class MonitoringTest extends PlatformTest {

	@Test
	public void eachSelectedCarHasAMarkerAndItsOwnBubble() {
		server.setSpeed("358899050010001", 130);
		MonitoringActivity mon = openFromList("demo", "demo123", R.id.toolbar_car_monitoring, "bcx-10001", "bca-20002",
				"ddc-30003");
		ItemizedOverlay<?> cars = (ItemizedOverlay<?>) mon.mMapView.getOverlays().get(0);
		assertEquals(3, cars.size());
		// 29.861 + 0.0032 = 29.8642, so the marker is expected at 29864200 in E6 units, within one
		// unit.
		assertEquals("the offset is interpolated within its 0.01° cell", (29.861 + 0.0032) * 1e6,
				cars.getItem(1).getPoint().getLatitudeE6(), 1);
		// An empty entry in results means an address is still pending, so all three must arrive
		// before tapping.
		AppRunner.waitFor(() -> !mon.results.contains(""));
		assertEquals(View.GONE, mon.popView.getVisibility());

		String[][] own = { { "bcx-10001", "宁波市鄞州区中山东路" }, { "bca-20002", "宁波市江东区百丈路" }, { "ddc-30003", "宁波市海曙区解放路" } };
		for (int i = 0; i < own.length; i++) {
			tap(mon.mMapView, cars.getItem(i).getPoint());
			assertEquals(View.VISIBLE, mon.popView.getVisibility());
			assertEquals(own[i][0], text(mon.popView, R.id.ecar_name_value));
			assertEquals(own[i][1], text(mon.popView, R.id.ecar_tv_address_values));
		}
		// The last car tapped is the offline one.
		assertEquals("离线", text(mon.popView, R.id.ecar_status_value));
		mon.popView.findViewById(R.id.ecar_detail).performClick();
		// The detail button hides the popup.
		assertEquals(View.GONE, mon.popView.getVisibility());
	}
}
