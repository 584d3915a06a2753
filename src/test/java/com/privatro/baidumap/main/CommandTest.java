/*
 * Covers the GT06Activity command screen for several models and accounts, reached by selecting a
 * device in the list, opening the map and pressing another_order on its popup. Each command is
 * checked three ways: the toast, the name and comm parameters of the sendCommand call logged by
 * PlatformServer, and the OrderService intent started to follow the command up. The last two tests
 * start OrderService themselves. It polls the server until the device reports the command done or
 * the polls run out, then posts a notification.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.service.OrderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import platform.PlatformServer;

public class CommandTest extends PlatformTest {

	private GT06Activity openCommands(String device) {
		return openCommands("demo", "demo123", device);
	}

	private GT06Activity openCommands(String account, String pwd, String device) {
		// This waits for the single car overlay so the map's popup view is set up before its
		// command button is pressed.
		TrackMapActivity map = openFromList(account, pwd, R.id.toolbar_car_tracking, device);
		AppRunner.waitFor(() -> map.carOverlay.size() == 1);
		map.popView.findViewById(R.id.another_order).performClick();
		// AppRunner.open builds the started GT06Activity from its intent, so the test works on the
		// live instance.
		return AppRunner.open(expectStarted(GT06Activity.class));
	}

	private static int shown(GT06Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private Map<String, String> lastCommand() {
		// Waits until at least one sendCommand call is logged and returns the newest one's
		// parameters. Called again later, it reads whatever command came last.
		PlatformServer.Call c = last(waitForCalls("sendCommand", 1));
		return c.params;
	}

	/** The next command follow-up the screen started (the fence watch the map starts is passed over). */
	private static Intent nextService() {
		// The one-element array lets the lambda keep the intent it polled. Started services other
		// than OrderService, such as the map's fence watch, are consumed and skipped.
		Intent[] s = new Intent[1];
		AppRunner.waitFor(() -> (s[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& s[0].getComponent().getClassName().equals(OrderService.class.getName()));
		return s[0];
	}

	@Test
	public void oilCutIsConfirmedSentAndFollowedUp() {
		GT06Activity gt06 = openCommands("bcx-10001");
		gt06.findViewById(R.id.btn_sendOilOff).performClick();
		// The confirm dialog appears before anything is sent, and its hint must be the oil-cut
		// warning.
		String hint = ((android.widget.TextView) gt06.MyDialog.findViewById(R.id.hint_info)).getText().toString();
		assertTrue(hint.startsWith("车辆行驶状态下"));
		gt06.confirm_btn.performClick();
		waitForToast("断油命令下发成功!");
		assertEquals("oilgt06", lastCommand().get("name"));
		assertEquals("15800F000019014459442C3030303030302300A0", lastCommand().get("comm"));
		Intent follow = nextService();
		assertEquals("bcx-10001", follow.getStringExtra("tname"));
		assertEquals("oiloff", follow.getStringExtra("ordertype"));

		// set_fence acts as a refresh on this screen. Once the device is read again, oil-off is
		// disabled and recover is enabled.
		gt06.findViewById(R.id.set_fence).performClick();
		AppRunner.waitFor(() -> !gt06.findViewById(R.id.btn_sendOilOff).isEnabled());
		assertTrue(gt06.findViewById(R.id.btn_sendOilRecover).isEnabled());
	}

	@Test
	public void rowsFollowModelAndCtrlBits() {
		GT06Activity gt06 = openCommands("bcx-10001");
		// bcx-10001 is a version 03 GT06. It shows oil, restart, owner number, the v03 sleep row,
		// and the power and mode rows, and the field is prefilled with the owner number stored on
		// the server.
		assertEquals(View.VISIBLE, shown(gt06, R.id.rl_oilway));
		assertEquals(View.GONE, shown(gt06, R.id.shake_alarm));
		assertEquals(View.VISIBLE, shown(gt06, R.id.restart_all));
		assertEquals(View.VISIBLE, shown(gt06, R.id.owner_no));
		assertEquals(View.VISIBLE, shown(gt06, R.id.set_xm));
		assertEquals(View.VISIBLE, shown(gt06, R.id.rl_eleControl));
		assertEquals(View.VISIBLE, shown(gt06, R.id.rl_modelControl));
		assertEquals("13800138000", ((EditText) gt06.findViewById(R.id.owner_tel)).getText().toString());

		GT06Activity gt03a = openCommands("bca-20002");
		assertEquals(View.GONE, shown(gt03a, R.id.rl_oilway));
		assertEquals(View.VISIBLE, shown(gt03a, R.id.sdxm));
		assertEquals(View.GONE, shown(gt03a, R.id.set_xm));
		// On the GT03A the owner-number button takes a different label, and the power and mode
		// rows are hidden.
		assertEquals("获取", ((Button) gt03a.findViewById(R.id.clear_owner_tel)).getText().toString());
		assertEquals(View.GONE, shown(gt03a, R.id.rl_eleControl));
		assertEquals(View.GONE, shown(gt03a, R.id.rl_modelControl));
	}

	@Test
	public void restartPowerAlarmListenModeAndOwnerNumberReachTheDevice() {
		GT06Activity gt06 = openCommands("bcx-10001");
		gt06.findViewById(R.id.restart).performClick();
		gt06.confirm_btn.performClick();
		waitForToast("重启命令下发成功!");
		assertEquals("ReStart", lastCommand().get("name"));
		assertEquals("reset", lastCommand().get("comm"));

		gt06.findViewById(R.id.btn_eleOpen).performClick();
		// Toggle buttons send without a confirm dialog, so the test waits for the new command name
		// rather than a call count.
		AppRunner.waitFor(() -> "offAlarm".equals(lastCommand().get("name")));
		assertEquals("POWER1", lastCommand().get("comm"));

		gt06.findViewById(R.id.btn_state_model1).performClick();
		AppRunner.waitFor(() -> "offLisn".equals(lastCommand().get("name")));
		assertEquals("LISTEN,1", lastCommand().get("comm"));

		// A five-digit number is refused locally. An 11-digit one is sent as SOS,A,<number>, and
		// the server stores it in the device's comm field.
		type(gt06, R.id.owner_tel, "12345");
		click(gt06, R.id.set_owner_tel);
		waitForToast("联系电话有误!");
		type(gt06, R.id.owner_tel, "13912345678");
		click(gt06, R.id.set_owner_tel);
		waitForToast("车主号码已设置!");
		assertEquals("SOS,A,13912345678", lastCommand().get("comm"));
		assertEquals("13912345678", server.device("358899050010001").get("comm"));
	}

	@Test
	public void gt03aModeCommandFollowsUpUnderTheDeviceName() {
		GT06Activity gt03a = openCommands("bca-20002");
		gt03a.findViewById(R.id.btn_sdxm).performClick();
		waitForToast("休眠命令下发成功!");
		assertEquals("GT03Axm", lastCommand().get("name"));
		Intent follow = nextService();
		assertEquals("bca-20002", follow.getStringExtra("tname"));
		// For the GT03A the follow-up carries the command name in cname under the device's own
		// tname.
		assertEquals("GT03Axm", follow.getStringExtra("cname"));
	}

	@Test
	public void sleepOnAVersion03DeviceFollowsUpUnderItsOwnCommandName() {
		GT06Activity gt06 = openCommands("bcx-10001");
		gt06.findViewById(R.id.set_xm).performClick();
		waitForToast("休眠命令下发成功!");
		assertEquals("versions03xm", lastCommand().get("name"));
		assertEquals("SLEEP,1", lastCommand().get("comm"));
		assertEquals("versions03xm", nextService().getStringExtra("cname"));
	}

	@Test
	public void vibrationAlarmNeedsAWayToAlert() {
		// sub-50005 belongs to child1, and its model is the one that shows the shake_alarm row.
		GT06Activity gt02d = openCommands("child1", "child123", "sub-50005");
		assertEquals(View.VISIBLE, shown(gt02d, R.id.shake_alarm));
		assertEquals("震动报警已关闭", text(gt02d.getWindow().getDecorView(), R.id.alarm_state));
		click(gt02d, R.id.shake_set);
		// Pressing set with no alert method chosen is refused locally.
		assertEquals("请选择报警提醒方式!", toast());
		gt02d.findViewById(R.id.news_alarm).performClick();
		click(gt02d, R.id.shake_set);
		// The count of exactly one proves the refused press sent nothing.
		AppRunner.waitFor(() -> server.calls("sendCommand").size() == 1);
		assertEquals("lmdusf", lastCommand().get("name"));
		assertEquals("VIBRATION,3,2", lastCommand().get("comm"));
		assertEquals("shakealarm", nextService().getStringExtra("ordertype"));
	}

	@Test
	public void refreshOfAnOfflineAsleepDeviceGoesBackToTheMap() {
		GT06Activity gt03a = openCommands("bca-20002");
		// setLastFix ages this device's fix, so the refresh finds it offline and asleep, toasts,
		// and goes back to the map.
		server.setLastFix("358899050020002", 3600);
		gt03a.findViewById(R.id.set_fence).performClick();
		waitForToast("设备已休眠");
		expectStarted(TrackMapActivity.class);
	}

	@Test
	public void refusedOwnerNumberSays() {
		signIn("demo", "demo123");
		// SN 111 is unknown to the server (compare the bind refusals), so the owner-number command
		// is refused.
		Intent unknown = new Intent().putExtra("sn", "111").putExtra("model", "GT06").putExtra("stat", "0")
				.putExtra("ctrl", "16").putExtra("speed", "0").putExtra("version", "03").putExtra("tname", "x")
				.putExtra("comm", "anyType{}");
		GT06Activity gt06 = Robolectric.buildActivity(GT06Activity.class, unknown).setup().get();
		type(gt06, R.id.owner_tel, "13912345678");
		click(gt06, R.id.set_owner_tel);
		waitForToast("车主号码设置失败!");
	}

	@Test
	public void aCommandWithoutReplyFailsAndAFollowUpRestartedWithoutIntentIsDropped() {
		GT06Activity gt06 = openCommands("bcx-10001");
		// refuse makes sendCommand come back without a reply, and the screen reports that as a
		// failed restart.
		server.refuse("sendCommand");
		gt06.findViewById(R.id.restart).performClick();
		gt06.confirm_btn.performClick();
		waitForToast("重启命令下发失败!");
		// the system restarting the sticky follow-up after the process died brings no intent
		Robolectric.buildService(OrderService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
	}

	@Test
	public void commandResultIsPolledUntilTheDeviceCarriesItOut() {
		GT06Activity gt06 = openCommands("bcx-10001");
		gt06.findViewById(R.id.btn_eleOpen).performClick();
		Intent follow = nextService();
		// The follow-up service is built from the captured intent and started by hand, because
		// Robolectric only records startService calls.
		Robolectric.buildService(OrderService.class, follow).create().startCommand(0, 1);
		// This baseline count lets the last line show that getTerminalBySnB reads continue after
		// the service starts.
		int reads = server.calls("getTerminalBySnB").size();
		NotificationManager nm = (NotificationManager) gt06.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polling runs on timers, so this wait gets a larger limit than the default.
		AppRunner.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 20);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("设备[bcx-10001]成功执行断电报警命令", shadowOf(n).getContentText().toString());
		// The per-device flag key is the SN followed by openeleoff, here
		// 358899050010001openeleoff. It is cleared once the device confirms.
		assertFalse(gt06.getSharedPreferences("bcaorder", Context.MODE_PRIVATE).getBoolean("358899050010001openeleoff", true));
		AppRunner.waitFor(() -> server.calls("getTerminalBySnB").size() > reads);
	}

	@Test
	public void commandNotCarriedOutFailsAfterSixPolls() {
		// setCarriesOut false means the device never confirms, so the follow-up polls until it
		// gives up.
		server.setCarriesOut("358899050010001", false);
		GT06Activity gt06 = openCommands("bcx-10001");
		gt06.findViewById(R.id.restart).performClick();
		gt06.confirm_btn.performClick();
		Intent follow = nextService();
		Robolectric.buildService(OrderService.class, follow).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) gt06.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRunner.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 45);
		assertEquals("设备[bcx-10001]未成功执行重启命令", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		// Exactly six selfb polls come before the failure notification.
		assertEquals(6, server.calls("selfb").size());
	}
}
