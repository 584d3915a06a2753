package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.JobTest;
import com.privatro.baidumap.R;

import org.junit.Test;

import java.util.Arrays;

public class MonitoringTest extends JobTest {

	@Test
	public void eachSelectedCarHasAMarkerAndItsBubble() {
		MonitoringActivity mon = openFromList("demo", "demo123", R.id.toolbar_car_monitoring, "bcx-10001", "bca-20002");
		ItemizedOverlay<?> cars = (ItemizedOverlay<?>) mon.mMapView.getOverlays().get(0);
		assertEquals(2, cars.size());
		AppRunner.waitFor(() -> mon.results.size() == 2);
		assertTrue(mon.results.containsAll(Arrays.asList("宁波市鄞州区中山东路", "宁波市江东区百丈路")));
		assertEquals(View.GONE, mon.popView.getVisibility());

		tap(mon.mMapView, cars.getItem(1).getPoint());
		assertEquals(View.VISIBLE, mon.popView.getVisibility());
		assertEquals("bca-20002", text(mon.popView, R.id.ecar_name_value));
		assertEquals("停止", text(mon.popView, R.id.ecar_status_value));
		mon.popView.findViewById(R.id.ecar_detail).performClick();
		assertEquals(View.GONE, mon.popView.getVisibility());
	}
}
