/*
 * Checks the launcher's routing: it opens guidance until the guidance flag in the CarGps
 * preferences is true, and opens login after that.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privatro.baidumap.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunOpensGuidanceThenLoginOnceGuided() {
		Robolectric.buildActivity(HellogpsActivity.class).setup();
		assertEquals(GuidanceActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

		// commit writes synchronously, so the second launch already reads the flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("CarGps", Context.MODE_PRIVATE).edit()
				.putBoolean("guidance", true).commit();
		Robolectric.buildActivity(HellogpsActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
	}
}
