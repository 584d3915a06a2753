/*
 * Runs the app headlessly under Robolectric with a local PlatformServer running. It opens the
 * launcher activity, then follows up to five activity starts that the app requests by itself,
 * printing each screen's class name and the texts it shows. The server is shut down even if a
 * screen throws.
 */
package com.privatro.baidumap;

import android.app.Activity;
import android.content.Intent;

import com.privatro.baidumap.main.HellogpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * The start (not a test): runs the app in Robolectric against the platform stand-in, from the
 * manifest's launcher screen on, and prints each screen that opens with the texts it shows.
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer().start();
		try {
			// setup() runs the full create, start and resume lifecycle, so the first screen is
			// laid out and may already have queued the next start.
			Activity screen = Robolectric.buildActivity(HellogpsActivity.class).setup().get();
			show(screen);
			for (int i = 0; i < 5; i++) {
				Intent next;
				// AppRunner.nextStarted throws AssertionError when no start is pending; catching
				// it ends the walk quietly instead of failing the run.
				try {
					next = AppRunner.nextStarted();
				} catch (AssertionError e) {
					System.out.println("(no further screen opens by itself)");
					break;
				}
				// Intents with no component, or aimed at another package such as a dial intent,
				// are printed but never opened; only this app's own screens go to AppRunner.open.
				if (next.getComponent() == null
						|| !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					System.out.println("== " + next);
					continue;
				}
				show(AppRunner.open(next));
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String t : AppRunner.texts(screen.getWindow().getDecorView())) {
			System.out.println("   " + t);
		}
	}
}
