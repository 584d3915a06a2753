/*
 * Checks the Telephony helpers under Robolectric: the mobile and landline number checks, dialing,
 * both SMS paths and emulator detection. JUnit builds a new instance for each test, so each test
 * gets a freshly set-up activity as the Context for every call. Started intents are read back
 * through AppRunner.nextStarted(), and refusals through the latest toast.
 */
package com.privatro.baidumap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.privatro.baidumap.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {

	private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void numberChecks() {
		assertTrue(Telephony.verifyMobileNumber("13912345678"));
		// Same length as the accepted number but starting with 12, which the mobile check must
		// reject.
		assertFalse(Telephony.verifyMobileNumber("12912345678"));
		assertTrue(Telephony.verifyTeleNumber("0574-87654321"));
		// The landline check needs the area prefix: the same eight digits without '0574-' fail.
		assertFalse(Telephony.verifyTeleNumber("87654321"));
	}

	@Test
	public void dialsAVerifiedNumberAndRefusesOthers() {
		Telephony.callNeedPermission(app, "87654321");
		Intent dial = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The bare eight digits are expected to be dialed with '0574-' in front, through
		// ACTION_DIAL rather than a direct call.
		assertEquals("tel:0574-87654321", dial.getDataString());
		Telephony.callNeedPermission(app, "123");
		assertEquals("请确认电话号码是否正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsToAPersonCarriesTheText() {
		Telephony.sendSmsById(app, "您好", "13912345678");
		Intent sms = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("您好", sms.getStringExtra("sms_body"));
		assertEquals("13912345678", sms.getStringExtra("address"));
	}

	@Test
	public void smsWithoutANumberOpensTheMessagingApp() throws Exception {
		// Robolectric resolves no activities unless they are registered, so a messaging activity
		// with an mms-sms filter is added here.
		ComponentName messaging = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(messaging);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("vnd.android-dir/mms-sms");
		pm.addIntentFilterForActivity(messaging, filter);
		// checkActivities(true) makes starting an unmatched intent throw, which proves the intent
		// resolves to that filter.
		Shadows.shadowOf(app.getApplication()).checkActivities(true);
		Telephony.sendSmsNoPermission(app, "您好");
		assertEquals("您好", AppRunner.nextStarted().getStringExtra("sms_body"));
	}

	@Test
	public void emulatorIsTheDeviceWithoutAnId() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setDeviceId("000000000000000");
		assertTrue(Telephony.isEmulator(app));
		Shadows.shadowOf(tm).setDeviceId("358899050010001");
		assertFalse(Telephony.isEmulator(app));
	}
}
