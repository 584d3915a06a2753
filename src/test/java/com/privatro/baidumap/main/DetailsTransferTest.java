/*
 * Tests the device details screen and device transfer, both reached from the map opened for
 * bcx-10001. Saving details is checked through the device record stored by PlatformServer and the
 * change-log calls the save triggers. Transfer goes through the receiver spinner and the confirm
 * dialog, and is checked by the device's vip_id on the server. One case creates a sub-account from
 * the transfer screen and then offers it as the receiver.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsTransferTest extends PlatformTest {

	private TrackMapActivity openMap() {
		TrackMapActivity map = openFromList("demo", "demo123", R.id.toolbar_car_tracking, "bcx-10001");
		AppRunner.waitFor(() -> map.carOverlay.size() == 1);
		return map;
	}

	private Activity openDetails() {
		openMap().findViewById(R.id.ecar_detail).performClick();
		return AppRunner.open(expectStarted(DetailsActivity.class));
	}

	@Test
	public void detailsAreSavedWithChangeLogs() {
		Activity details = openDetails();
		// Model and version are shown together, for example GT06A(v03) for this device.
		assertEquals("GT06A(v03)", text(details.getWindow().getDecorView(), R.id.device_model));
		type(details, R.id.device_name, "bcx-renamed");
		type(details, R.id.sim_no, "13800001111");
		click(details, R.id.set_fence);
		waitForToast("保存成功");
		expectStarted(TrackMapActivity.class);
		// A save updates the name and SIM on the server and logs one upChange for the SN and at
		// least two addinfophone calls. It makes no AddUser call.
		assertEquals("bcx-renamed", server.device("358899050010001").get("tName"));
		assertEquals("13800001111", server.device("358899050010001").get("sim"));
		assertEquals("358899050010001", waitForCalls("upChange", 1).get(0).params.get("sn"));
		assertEquals(0, server.calls("AddUser").size());
		waitForCalls("addinfophone", 2);
	}

	@Test
	public void nameRuleDuplicateNameCopyAndDial() {
		Activity details = openDetails();
		// A name starting with - breaks the local name rule and is refused before any request.
		type(details, R.id.device_name, "-x");
		click(details, R.id.set_fence);
		assertEquals("您输入的名称格式有误，请重新输入!", toast());
		// bca-20002 already exists on the account, so the server reports a duplicate name.
		type(details, R.id.device_name, "bca-20002");
		click(details, R.id.set_fence);
		waitForToast("终端名重复");
		// While upInfo is refused, saving a valid new name shows the save-failure toast.
		server.refuse("upInfo");
		type(details, R.id.device_name, "bcx-renamed");
		click(details, R.id.set_fence);
		waitForToast("保存失败");

		// A long press on the SN copies it to the clipboard.
		details.findViewById(R.id.sn_no).performLongClick();
		ClipboardManager clip = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("358899050010001", clip.getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.mycall).getVisibility());
		// The call button uses ACTION_DIAL, which opens the dialler with the number without
		// placing the call.
		details.findViewById(R.id.mycall).performClick();
		Intent dial = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
	}

	private TerminalTransferActivity openTransfer() {
		TrackMapActivity map = openMap();
		map.findViewById(R.id.popu).performClick();
		// popu opens a PopupWindow, and the latest one Robolectric recorded is the map's menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.terminal_transfer).performClick();
		return AppRunner.open(expectStarted(TerminalTransferActivity.class));
	}

	/**
	 * Waits for the receiver spinner to be filled from the server, then selects the entry with the
	 * given name without animation. The always-true wait lets the selection callback run before
	 * transfer_ok is pressed and confirmed. If no entry matches, the spinner's current selection
	 * is used.
	 */
	private static void transferTo(TerminalTransferActivity transfer, String name) {
		Spinner to = (Spinner) transfer.findViewById(R.id.receiveId);
		AppRunner.waitFor(() -> to.getAdapter() != null);
		for (int i = 0; i < to.getAdapter().getCount(); i++) {
			if (name.equals(to.getAdapter().getItem(i))) {
				to.setSelection(i, false);
			}
		}
		AppRunner.waitFor(() -> true);
		click(transfer, R.id.transfer_ok);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void deviceIsTransferredToASubAccount() {
		TerminalTransferActivity transfer = openTransfer();
		assertEquals("bcx-10001", text(transfer.getWindow().getDecorView(), R.id.currentTerminal));
		transferTo(transfer, "child1");
		expectStarted(MainTabActivity.class);
		// 1002 is child1's account id.
		assertEquals("1002", server.device("358899050010001").get("vip_id"));
	}

	@Test
	public void subAccountAddedFromTransferCanReceiveTheDevice() {
		TerminalTransferActivity transfer = openTransfer();
		click(transfer, R.id.addnewid);
		Activity add = AppRunner.open(expectStarted(AddUserActivity.class));
		type(add, R.id.vip_name, "driver9");
		type(add, R.id.vip_pwd, "pass12");
		type(add, R.id.vip_repwd, "pass12");
		click(add, R.id.bt_register);
		// Registering from the transfer flow returns to TerminalTransferActivity, and the new user
		// is then among the receivers.
		TerminalTransferActivity back = AppRunner.open(expectStarted(TerminalTransferActivity.class));
		assertEquals(View.VISIBLE, back.findViewById(R.id.addnewid).getVisibility());
		transferTo(back, "driver9");
		expectStarted(MainTabActivity.class);
		// The device now belongs to whatever id the server gave driver9.
		assertEquals(server.account("driver9").get("id"), server.device("358899050010001").get("vip_id"));
	}

	@Test
	public void refusedTransferSays() {
		signIn("demo", "demo123");
		// The extras name tid 999, a device the server does not hold. The first transfer fails on
		// the server after exactly one upTerChange call.
		Intent unknown = new Intent().putExtra("currentId", "demo").putExtra("currentTerminal", "x")
				.putExtra("vipId", "1001").putExtra("tid", "999").putExtra("roleId", "1");
		TerminalTransferActivity transfer = Robolectric.buildActivity(TerminalTransferActivity.class, unknown).setup().get();
		transferTo(transfer, "child1");
		waitForToast("设备转移失败!");
		assertTrue(server.calls("upTerChange").size() == 1);
		// Toasts are reset so waitForToast sees the second failure anew, this time caused by
		// refusing the call itself.
		ShadowToast.reset();
		server.refuse("upTerChange");
		transferTo(transfer, "child1");
		waitForToast("设备转移失败!");
	}
}
