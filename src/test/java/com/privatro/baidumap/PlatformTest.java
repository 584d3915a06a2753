/*
 * Base class for app tests under Robolectric. Before each test a PlatformServer is started and an
 * uncaught-exception handler records any thread crash; after the test the server is stopped. The
 * helpers act as a user would, typing, clicking and reading toasts. signIn chains them through the
 * splash screen to MainTabActivity and waits until the device grid has rows, and openFromList goes
 * on to select devices and press a toolbar button. assertNoCrash turns any recorded crash into a
 * failure.
 */
package com.privatro.baidumap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.main.SplashActivity;
import com.privatro.baidumap.net.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/** Base of the tests: the platform stand-in runs for each test, and the app signs in as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {

	protected PlatformServer server;
	/**
	 * Filled from any thread, hence a copy-on-write list.
	 */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Replaces the default handler, so a worker thread's exception is recorded for
		// assertNoCrash instead of only ending that thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			crashes.add(e);
		});
		server = new PlatformServer().start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static SharedPreferences prefs() {
		// Uses the same file name as the app, so tests can read and seed what the app stores.
		return RuntimeEnvironment.getApplication().getSharedPreferences("CarGps", Context.MODE_PRIVATE);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Turns the looper at least once, so whatever the click posted gets to run.
		AppRunner.waitFor(() -> true);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		AppRunner.waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static Intent expectStarted(Class<?> cls) {
		Intent next = AppRunner.nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Signs in through the splash screen, as the login button does, and opens the device list. */
	protected MainTabActivity signIn(String name, String pwd) {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("UserData", name).putExtra("PwdData", NetUtil.MD5(pwd).toUpperCase());
		Robolectric.buildActivity(SplashActivity.class, login).setup();
		// Asserts that MainTabActivity was started, then builds that screen from the started
		// intent.
		MainTabActivity tab = AppRunner.open(expectStarted(MainTabActivity.class).putExtra("firstFlag", false));
		// Returns only once the grid shows at least one row, or fails after 15 seconds.
		AppRunner.waitFor(() -> grid(tab).getAdapter().getCount() > 0);
		return tab;
	}

	protected static GridView grid(Activity tab) {
		return (GridView) tab.findViewById(R.id.mygridview);
	}

	/** Selects the rows with these device names in the list. */
	protected static void select(Activity tab, String... names) {
		GridView grid = grid(tab);
		for (String name : names) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Every row whose name matches is clicked, so duplicate names are each clicked.
				if (rowName(grid, i).equals(name)) {
					// A fresh row view is made for the click, not the one on screen; both position
					// and id are i.
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				}
			}
		}
	}

	protected static String rowName(GridView grid, int i) {
		return text(grid.getAdapter().getView(i, null, grid), R.id.tv_carName);
	}

	/** Signs in, selects the devices and presses a toolbar button; returns the screen it opens. */
	protected <T extends Activity> T openFromList(String account, String pwd, int toolbarButton, String... names) {
		MainTabActivity tab = signIn(account, pwd);
		select(tab, names);
		click(tab, toolbarButton);
		// Whatever the button started is opened without checking its class.
		return AppRunner.open(AppRunner.nextStarted());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger tap on the map at the point. */
	protected static void tap(MapView map, GeoPoint p) {
		// Converts the point to screen pixels with the map's current projection, then sends down
		// and up at the same spot and time.
		Point px = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px.x, px.y, 0));
	}

	protected List<PlatformServer.Call> waitForCalls(String method, int n) {
		AppRunner.waitFor(() -> server.calls(method).size() >= n);
		// Lists the calls again after waiting, so the result may hold more than n.
		return server.calls(method);
	}

	/** Lets the app run on for a while, its main looper turning. */
	protected static void pause(int ms) {
		long end = System.currentTimeMillis() + ms;
		// The timeout is the pause plus a 5-second margin, so 3000 ms gives 8 seconds.
		AppRunner.waitFor(() -> System.currentTimeMillis() > end, ms / 1000 + 5);
	}

	/** Fails if a thread of the app died of an exception, which on a phone ends the whole app. */
	protected void assertNoCrash() {
		if (!crashes.isEmpty()) {
			// Only the first crash is attached as the cause.
			throw new AssertionError("the app crashed", crashes.get(0));
		}
	}

	protected static <T> T last(List<T> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}

}
