/*
 * Exercises the account screen and the sub-account form after signing in against the
 * PlatformServer. The form checks its input locally first: matching passwords and an 11-digit
 * phone. Only valid input reaches AddUserDL. The server's account records then show the new user's
 * parent id and phone, or the server refuses a name that already exists.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends PlatformTest {

	@Test
	public void accountShowsIdAndSwitchesToLogin() {
		signIn("demo", "demo123");
		// The account screen reads the shown id from the Scarid preference, so it is stored before
		// the screen is built.
		prefs().edit().putString("Scarid", "demo").commit();
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("当前账号:demo", ((TextView) account.findViewById(R.id.ecar_id)).getText().toString());
		assertEquals(View.VISIBLE, account.findViewById(R.id.add_id).getVisibility());
		click(account, R.id.change_id);
		assertEquals(false, expectStarted(LoginActivity.class).getBooleanExtra("timer", true));
	}

	@Test
	public void placeholderWithoutIdAndNoAddButtonForSubAccounts() {
		signIn("child1", "child123");
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// With no Scarid stored, the name line keeps its placeholder text, and a sub-account gets
		// no add button.
		assertEquals("sampleacct", ((TextView) account.findViewById(R.id.ecar_name)).getText().toString());
		assertEquals(View.GONE, account.findViewById(R.id.add_id).getVisibility());
	}

	private Activity fillAddUser(String name, String pwd, String repwd) {
		Activity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		type(add, R.id.vip_name, name);
		type(add, R.id.vip_pwd, pwd);
		type(add, R.id.vip_repwd, repwd);
		type(add, R.id.vip_tel, "13812345678");
		return add;
	}

	@Test
	public void addSubAccountCreatesItUnderTheParent() {
		signIn("demo", "demo123");
		Activity add = fillAddUser("driver2", "pass12", "pass12");
		click(add, R.id.bt_register);
		waitForToast("新账户添加成功");
		expectStarted(AccountActivity.class);
		// 1001 is demo's account id, so the new user is filed under the signed-in parent.
		assertEquals("1001", server.account("driver2").get("parent"));
		assertEquals("13812345678", server.account("driver2").get("tel"));
	}

	@Test
	public void addSubAccountMistakesAndRefusal() {
		signIn("demo", "demo123");
		Activity add = fillAddUser("driver2", "pass12", "pass13");
		click(add, R.id.bt_register);
		assertEquals("两次密码输入不一致!", toast());
		type(add, R.id.vip_repwd, "pass12");
		type(add, R.id.vip_tel, "12345");
		click(add, R.id.bt_register);
		assertEquals("输入手机号码有误!", toast());
		// Both mistakes are caught before any request is sent.
		assertEquals(0, server.calls("AddUserDL").size());

		// child1 already exists, so the server refuses it and the form shows the failure toast.
		add = fillAddUser("child1", "pass12", "pass12");
		click(add, R.id.bt_register);
		waitForToast("新账户添加失败");
	}
}
