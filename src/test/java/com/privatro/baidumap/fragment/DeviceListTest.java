/*
 * Checks the device grid on the main tab: row order, address, GPS time and status icon per row,
 * the sort toggle, search, paged loading on scroll, and the first-visit paths for one device and
 * for none. Each test signs in through the PlatformTest helpers and inspects the GridView's
 * adapter directly. The server's call log (calls(name)) confirms which requests went out and with
 * which parameters. The Car objects held by MainApplication are changed in place between getView
 * calls, and each new row reflects the change.
 */
package com.privatro.baidumap.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.main.AddTerminalActivity;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.main.SplashActivity;
import com.privatro.baidumap.main.TrackMapActivity;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.net.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceListTest extends PlatformTest {

	/**
	 * Builds every row through the adapter and reads its name with rowName, so the list follows
	 * the adapter's data rather than what is laid out on screen.
	 */
	static List<String> names(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(rowName(grid, i));
		}
		return out;
	}

	/**
	 * Inflates row i with no convertView and returns the resource id that the car_icon background
	 * drawable was created from, as recorded by the Robolectric shadow.
	 */
	static int icon(GridView grid, int i) {
		View row = grid.getAdapter().getView(i, null, grid);
		return shadowOf(row.findViewById(R.id.car_icon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsDevicesWithStatusIconTimeAndAddress() {
		// The initial order is by name; sortButtonOrdersByAddTimeThenByName shows the other order.
		GridView grid = grid(signIn("demo", "demo123"));
		assertEquals(Arrays.asList("bca-20002", "bcx-10001", "bcx-40004", "ddc-30003"), names(grid));
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("宁波市鄞州区中山东路", ((TextView) row.findViewById(R.id.tv_addr)).getText().toString());
		assertEquals(17, ((TextView) row.findViewById(R.id.tv_gpstime)).getText().length());
		// moving 105.png, stopped GT03A, expired, offline ET100
		assertEquals(R.drawable.ren_run_zd, icon(grid, 1));
		assertEquals(R.drawable.ren_stop_zd, icon(grid, 0));
		assertEquals(R.drawable.ren_leaved_zd, icon(grid, 2));
		assertEquals(R.drawable.ddc_leaved_zd, icon(grid, 3));
	}

	@Test
	public void statusIconRules() {
		GridView grid = grid(signIn("demo", "demo123"));
		// Index 1 is bcx-10001 in name order. Each setter below changes the icon the next getView
		// draws for that row.
		Car car = MainApplication.getInstance().getCarList().get(1);
		car.setModel("GT03A");
		assertEquals("a moving person model shows running", R.drawable.ren_run_zd, icon(grid, 1));
		car.setModel("ET100");
		assertEquals("a moving electric bike shows running", R.drawable.ddc_run_zd, icon(grid, 1));
		// A stop time on a GT06 gives the sjc family's running icon: a paused car keeps its model
		// family's running icon rather than a stopped one.
		car.setModel("GT06");
		car.setStoptime("60");
		assertEquals("paused shows the running icon of the model family", R.drawable.sjc_run_zd, icon(grid, 1));
		// With ctrl and stat both 64 and a GPS time years old, the row shows stopped rather than
		// offline. Setting stat back to 0 on the next step turns it offline.
		car.setCtrl("64");
		car.setStat("64");
		car.setGpstime("2013/01/01 00:00:00");
		assertEquals("stale but asleep shows stopped", R.drawable.ren_stop_zd, icon(grid, 1));
		car.setStat("0");
		assertEquals(R.drawable.ren_leaved_zd, icon(grid, 1));
		// A current GPS time with both coordinates at zero still shows offline, so a missing fix
		// outweighs a fresh time.
		car.setGpstime(car.getNowTime());
		car.setLat("0");
		car.setLon("0");
		assertEquals("no fix shows offline", R.drawable.ren_leaved_zd, icon(grid, 1));
	}

	@Test
	public void oneDeviceOnFirstVisitOpensTheMap() {
		// A 4 s delay on getTerminalB outlasts the 3 s retry, so two list requests go out.
		server.setDelay("getTerminalB", 4000);
		// SplashActivity gets the user and the upper-cased MD5 password as extras directly,
		// skipping the login screen.
		Intent login = new Intent().putExtra("UserData", "child1").putExtra("PwdData", NetUtil.MD5("child123").toUpperCase());
		Robolectric.buildActivity(SplashActivity.class, login).setup();
		AppRunner.open(expectStarted(MainTabActivity.class));
		// child1 owns one device, so the first visit opens the map by itself.
		expectStarted(TrackMapActivity.class);
		AppRunner.waitFor(() -> server.calls("getTerminalB").size() == 2);
		// This waits past the delayed reply so both answers arrive; neither answer may start a
		// second TrackMapActivity.
		pause(5000);
		assertEquals("the slow list is asked again after 3 s, but shown once", null,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noDeviceAsksToBindOne() {
		// newbie has no device bound, which makes the tab ask to bind one.
		Intent login = new Intent().putExtra("UserData", "newbie").putExtra("PwdData", NetUtil.MD5("newbie1").toUpperCase());
		Robolectric.buildActivity(SplashActivity.class, login).setup();
		AppRunner.open(expectStarted(MainTabActivity.class));
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到您还未绑定设备,现在是否绑定?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The same listPrevious extra is expected when the toolbar's add button opens this screen
		// (see ToolbarTest).
		assertEquals(true, expectStarted(AddTerminalActivity.class).getBooleanExtra("listPrevious", false));
	}

	@Test
	public void sortButtonOrdersByAddTimeThenByName() {
		Activity tab = signIn("demo", "demo123");
		// A car is selected first so the test can show that sorting clears the selection.
		select(tab, "bca-20002");
		TextView sort = (TextView) tab.findViewById(R.id.titleSave);
		sort.performClick();
		click(tab, R.id.toolbar_car_tracking);
		assertEquals("no car is selected after a sort", tab.getString(R.string.toast_track_choose), toast());
		assertEquals("按名称排序", sort.getText().toString());
		// After one click the label offers name order and the rows are in add-time order; a second
		// click switches back.
		assertEquals(Arrays.asList("ddc-30003", "bca-20002", "bcx-10001", "bcx-40004"), names(grid(tab)));
		sort.performClick();
		assertEquals("按时间排序", sort.getText().toString());
		assertEquals(Arrays.asList("bca-20002", "bcx-10001", "bcx-40004", "ddc-30003"), names(grid(tab)));
	}

	@Test
	public void searchReplacesTheListOrSaysNothingFound() {
		Activity tab = signIn("demo", "demo123");
		select(tab, "bca-20002");
		// Typing alone shows the clear button; nothing is sent until search_ok is pressed.
		type(tab, R.id.parent_text, "bcx");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ib_searchtext_delete).getVisibility());
		click(tab, R.id.search_ok);
		// The search answer comes back asynchronously, so the test waits until the adapter holds
		// the two bcx matches.
		AppRunner.waitFor(() -> grid(tab).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("bcx-10001", "bcx-40004"), names(grid(tab)));
		// The typed text reaches selTer unchanged as the search parameter.
		assertEquals("bcx", last(server.calls("selTer")).params.get("search"));
		click(tab, R.id.toolbar_car_tracking);
		assertEquals("no car is selected after a search", tab.getString(R.string.toast_track_choose), toast());

		type(tab, R.id.parent_text, "zzz");
		click(tab, R.id.search_ok);
		// An empty result is reported with a toast.
		waitForToast("没有相关设备!");
	}

	@Test
	public void scrollingToTheLastRowLoadsTheNextPage() {
		// fleet has more devices than one page holds: the first page has 48 rows and the next has
		// fleet-048 and fleet-049.
		Activity tab = signIn("fleet", "fleet123");
		GridView grid = grid(tab);
		assertEquals(48, grid.getAdapter().getCount());
		// The private scroll listener is read from AbsListView so the test can send
		// SCROLL_STATE_IDLE itself after moving the selection.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		// The search narrows the grid to ten rows. Reaching the last of them must not request
		// another page.
		type(tab, R.id.parent_text, "fleet-04");
		click(tab, R.id.search_ok);
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 10);
		grid.setSelection(9);
		AppRunner.waitFor(() -> grid.getLastVisiblePosition() == 9);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pause(500);
		assertEquals("search results load no page", 1, server.calls("getTerminalB").size());
		assertEquals(10, grid.getAdapter().getCount());
		// Clearing the search text brings back the 48-row page without a new request; the check at
		// the end shows only two getTerminalB calls in all.
		type(tab, R.id.parent_text, "");
		assertEquals(48, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		// Row 0 is selected by the click. Reusing its view as convertView for unselected row 4
		// must reset the background to the plain child_list_bg.
		grid.performItemClick(row, 0, 0);
		assertEquals("a recycled row shows its own car's state", R.drawable.child_list_bg,
				shadowOf(grid.getAdapter().getView(4, row, grid).getBackground()).getCreatedFromResId());
		View other = grid.getAdapter().getView(1, null, grid);
		// The reverse case: an unselected view reused for the selected row 0 gets the colour
		// 0xFFF9D090.
		assertEquals(0xFFF9D090, ((ColorDrawable) grid.getAdapter().getView(0, other, grid).getBackground()).getColor());
		grid.setSelection(47);
		AppRunner.waitFor(() -> grid.getLastVisiblePosition() == 47);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// An idle scroll on row 47 of 48 loads the next page, which replaces the adapter's two
		// rows; the request carries currentPage 48.
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("48", last(server.calls("getTerminalB")).params.get("currentPage"));
		assertEquals(Arrays.asList("fleet-048", "fleet-049"), names(grid));
		grid.setSelection(1);
		AppRunner.waitFor(() -> grid.getLastVisiblePosition() == 1);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A condition that is always true only lets pending main-looper work run once.
		AppRunner.waitFor(() -> true);
		// On the last page an idle scroll shows no loading dialog and sends no third request.
		assertEquals("no page past the last one", false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, server.calls("getTerminalB").size());
		select(tab, "fleet-048");
		click(tab, R.id.toolbar_car_tracking);
		expectStarted(TrackMapActivity.class);
		// Tracking hands the selection over through MainApplication.getNewList, which must hold
		// only the car chosen on page two.
		List<Car> chosen = MainApplication.getInstance().getNewList();
		assertEquals(1, chosen.size());
		assertEquals("fleet-048", chosen.get(0).gettName());
	}
}
