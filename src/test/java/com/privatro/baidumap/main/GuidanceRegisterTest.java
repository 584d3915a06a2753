/*
 * Covers the first-run guidance screen and registration. The guidance buttons set preference flags
 * and open login or register. A completed registration creates the account on the fake server and
 * goes on to binding a first device. Bad input is rejected either locally or by the server. The
 * helper fills every register field with a fixed mail, so each test varies only the name and the
 * passwords.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.net.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuidanceRegisterTest extends PlatformTest {

	@Test
	public void guidanceButtonsOpenLoginOrRegister() {
		Activity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		click(guidance, R.id.enter_login);
		expectStarted(LoginActivity.class);
		// Entering login marks all three guidance flags as seen.
		assertTrue(prefs().getBoolean("guidance", false) && prefs().getBoolean("zhezhao", false)
				&& prefs().getBoolean("scannerguidance", false));

		guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		click(guidance, R.id.enter_guidance);
		assertEquals("guidance", expectStarted(RegisterActivity.class).getStringExtra("previous"));
		// Going to register instead leaves zhezhao false, unlike the login path.
		assertFalse(prefs().getBoolean("zhezhao", true));
	}

	private Activity fillRegister(String name, String pwd, String repwd) {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.v_name, name);
		type(register, R.id.v_pwd, pwd);
		type(register, R.id.v_repwd, repwd);
		type(register, R.id.v_email, "new@tracker.example");
		return register;
	}

	@Test
	public void registeringANewNameReachesServerAndOpensBinding() {
		Activity register = fillRegister("newuser", "abc12", "abc12");
		click(register, R.id.bt_register);
		waitForToast("新用户注册成功!");
		Intent bind = expectStarted(AddTerminalActivity.class);
		assertEquals("newuser", bind.getStringExtra("userName"));
		// The binding screen receives the password as the uppercase MD5 of what was typed, not the
		// typed text.
		assertEquals(NetUtil.MD5("abc12").toUpperCase(), bind.getStringExtra("userPwd"));
		assertEquals("new@tracker.example", server.account("newuser").get("email"));

		Activity add = AppRunner.open(bind);
		// Binding can only go on once the signed-in user id matches the id the server gave the new
		// account.
		AppRunner.waitFor(() -> server.account("newuser").get("id").equals(MainApplication.getInstance().getUserID()));
		click(add, R.id.zhezhao);
		type(add, R.id.term_name, "new-car");
		type(add, R.id.term_imei, "358899070070007");
		click(add, R.id.complete);
		MainTabActivity tab = AppRunner.open(expectStarted(MainTabActivity.class));
		AppRunner.waitFor(() -> grid(tab).getAdapter().getCount() == 1);
		assertEquals("new-car", rowName(grid(tab), 0));
		// Scarid ends up as the new user name.
		assertEquals("newuser", prefs().getString("Scarid", ""));
	}

	@Test
	public void takenNameAndFieldMistakesAreReported() {
		Activity register = fillRegister("demo", "abc12", "abc12");
		click(register, R.id.bt_register);
		waitForToast("此账号已注册,请更换!");

		register = fillRegister("x", "abc12", "abc12");
		register.findViewById(R.id.bt_register).performClick();
		// A one-letter name fails the name rule locally: the field gets a shake animation and no
		// request is sent.
		assertNotNull(register.findViewById(R.id.v_name).getAnimation());
		assertEquals("用户名由字母、数字、汉字、下划线组成,建议长度2~16.", toast());

		register = fillRegister("someone", "abc12", "abc13");
		click(register, R.id.bt_register);
		assertEquals("两次密码输入不一致!", toast());
		// Of the three attempts only the taken name reached AddUser; the short name and the
		// mismatched passwords were stopped before any request.
		assertEquals(1, server.calls("AddUser").size());
	}

	@Test
	public void backReturnsToTheScreenThatOpenedRegister() {
		// The previous extra decides where back goes: "guidance" returns to guidance, and no extra
		// returns to login.
		Intent fromGuidance = new Intent().putExtra("previous", "guidance");
		Robolectric.buildActivity(RegisterActivity.class, fromGuidance).setup().get().onBackPressed();
		expectStarted(GuidanceActivity.class);
		Robolectric.buildActivity(RegisterActivity.class).setup().get().onBackPressed();
		expectStarted(LoginActivity.class);
	}
}
