/*
 * Walks sign-in from the login form through the splash screen. The splash screen sends the hashed
 * password to the fake server, then opens the device list or returns to login. Also covers auto
 * login from saved preferences. It also covers the update check, which fetches a version file when
 * login opens: it offers release notes, downloads and starts an install, or remembers a refusal.
 * setVersion(12) keeps the update dialog out of tests that are not about updates.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.net.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class LoginTest extends PlatformTest {

	private LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void logInWithGoodAccountReachesDeviceListAndEmptyPasswordShakes() {
		server.setVersion(12);
		LoginActivity login = openLogin();
		type(login, R.id.atv_scarid, "demo");
		login.findViewById(R.id.bt_login).performClick();
		// An empty password shakes the field and shows a toast without leaving the screen.
		assertNotNull(login.findViewById(R.id.et_pwd).getAnimation());
		assertEquals(login.getString(R.string.login_pwd_null), toast());

		// Ticking remember-password is what makes the next login screen pre-fill the password.
		login.findViewById(R.id.cb_notepwd).performClick();
		type(login, R.id.et_pwd, "demo123");
		click(login, R.id.bt_login);
		Intent splash = expectStarted(SplashActivity.class);
		// Splash gets the uppercase MD5 of the password, not the typed text.
		assertEquals(NetUtil.MD5("demo123").toUpperCase(), splash.getStringExtra("PwdData"));
		AppRunner.open(splash);
		expectStarted(MainTabActivity.class);
		assertEquals("1001", MainApplication.getInstance().getUserID());
		assertEquals("demo", prefs().getString("Scarid", ""));
		// With remember ticked, the typed password is saved under Password and read back by the
		// next login screen.
		assertEquals("demo123", prefs().getString("Password", ""));

		TextView pwd = (TextView) openLogin().findViewById(R.id.et_pwd);
		assertEquals("demo123", pwd.getText().toString());
	}

	@Test
	public void wrongPasswordToastsAndReturnsToLogin() {
		Intent splash = new Intent().putExtra("UserData", "demo").putExtra("PwdData", NetUtil.MD5("nope").toUpperCase());
		// The hash of a wrong password makes splash go back to login with the error toast.
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		expectStarted(LoginActivity.class);
		assertEquals("账户或密码不正确!", toast());
	}

	@Test
	public void platformFailureAtSignInIsShown() {
		server.refuse("UserLogin");
		Intent splash = new Intent().putExtra("UserData", "demo").putExtra("PwdData", NetUtil.MD5("demo123").toUpperCase());
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("服务器连接失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void autoLoginSignsInWithTheSavedAccount() {
		server.setVersion(12);
		// AutoLogin with RemPwd and a saved account sends login straight to splash without any
		// tap.
		prefs().edit().putBoolean("AutoLogin", true).putBoolean("RemPwd", true).putString("Scarid", "child1").putString("Password", "child123").commit();
		openLogin();
		Intent splash = expectStarted(SplashActivity.class);
		assertEquals("child1", splash.getStringExtra("UserData"));
		assertEquals(NetUtil.MD5("child123").toUpperCase(), splash.getStringExtra("PwdData"));
	}

	@Test
	public void newerVersionOffersNotesThenDownloadsAndInstalls() {
		// Marking external storage as mounted lets the download be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = openLogin();
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String notes = ((TextView) dialog.findViewById(R.id.update_content)).getText().toString();
		assertTrue(notes.contains("1.修正轨迹回放") && notes.contains("2.新增设备扫码绑定"));
		dialog.findViewById(R.id.update_ok).performClick();
		Intent install = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is the server's full 20480-byte package.
		assertEquals(20480, new File(install.getData().getPath()).length());
		// A finished download clears isDownload.
		assertFalse(prefs().getBoolean("isDownload", true));
	}

	@Test
	public void unreadableVersionFileOffersNoUpdate() {
		server.refuse("verCodeAN.txt");
		openLogin();
		waitForCalls("verCodeAN.txt", 1);
		pause(500);
		assertNoCrash();
		// A failed version fetch shows no dialog at all.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void ignoringTheUpdateIsRemembered() {
		openLogin();
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel).performClick();
		// Cancel sets isDownload, and the next login screen skips the version fetch, so only one
		// call is made.
		assertTrue(prefs().getBoolean("isDownload", false));
		openLogin();
		assertEquals(1, server.calls("verCodeAN.txt").size());
	}
}
