/*
 * Covers the More tab and its screens. Each row opens its screen, back returns to the device list,
 * and both exit and back on the list ask for confirmation. The update row compares the app's
 * version with the server's. Settings write what login reads, and the about screen shows fixed
 * version text. Each openMore call builds a fresh activity, so one click per instance keeps the
 * started intents apart.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTest extends PlatformTest {

	private Activity openMore() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void moreOpensItsScreensAndAsksBeforeExit() {
		click(openMore(), R.id.more_setting);
		expectStarted(SettingActivity.class);
		click(openMore(), R.id.more_account);
		expectStarted(AccountActivity.class);
		click(openMore(), R.id.more_about);
		expectStarted(AboutActivity.class);
		Activity more = openMore();
		more.findViewById(R.id.back).performClick();
		// Going back sets firstFlag to false on the device list intent.
		assertEquals(false, expectStarted(MainTabActivity.class).getBooleanExtra("firstFlag", true));
		click(more, R.id.more_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出伴车星客户端吗？", shadowOfDialog(exit));
	}

	/**
	 * Returns the message text of an alert dialog through its shadow.
	 */
	private static String shadowOfDialog(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
	}

	@Test
	public void backOnTheDeviceListAsksBeforeExit() {
		MainTabActivity tab = signIn("demo", "demo123");
		tab.onBackPressed();
		assertEquals("您确定要退出伴车安客户端吗？", shadowOfDialog(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void updateCheckSaysCurrentOrOffersTheNewVersion() {
		// With server version 12 the app counts as current; with 14 the same row opens an update
		// dialog.
		server.setVersion(12);
		click(openMore(), R.id.more_update);
		waitForToast("当前已是最新版本");
		server.setVersion(14);
		click(openMore(), R.id.more_update);
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void settingsChangeWhatLoginReads() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("选项设置", ((TextView) settings.findViewById(R.id.trackTitle)).getText().toString());
		((CheckBox) settings.findViewById(R.id.setting_autologin)).setChecked(true);
		// Ticking auto login in settings takes effect at once, so a login screen built afterwards
		// sees it in rem_auto_status.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.rem_auto_status);
		settings.onBackPressed();
		expectStarted(MoreActivity.class);
	}

	@Test
	public void aboutShowsVersionAndReleaseDate() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号:V2.3", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals("发布日期:2014-03-03", ((TextView) about.findViewById(R.id.about_releasedate)).getText().toString());
		((TitleView) about.findViewById(R.id.title_view6)).findViewById(R.id.back).performClick();
		// The title bar's back button starts More.
		Intent back = AppRunner.nextStarted();
		assertEquals(MoreActivity.class.getName(), back.getComponent().getClassName());
	}
}
