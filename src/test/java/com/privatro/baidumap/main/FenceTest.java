/*
 * Drives the fence screen end to end against the fake platform server. A helper signs in, opens
 * tracking for one device, taps the popup's fence entry and waits for the fence dialog. Tests fill
 * that dialog's fields through the latest alert dialog. Each test then checks what the dialog
 * uploads as UpOrAddnew, what circle the map draws, and what the server stores, or that nothing is
 * sent at all. The circle helper reads the drawn radius straight off the map overlays, so radius
 * checks do not rely on the screen's own text.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;
import com.privatro.baidumap.view.SwitchButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class FenceTest extends PlatformTest {

	private FenceActivity openFence(String device) {
		TrackMapActivity map = openFromList("demo", "demo123", R.id.toolbar_car_tracking, device);
		// The popup's fence button is only usable once the car marker is placed, so this first
		// waits for exactly one car in the overlay.
		AppRunner.waitFor(() -> map.carOverlay.size() == 1);
		map.popView.findViewById(R.id.another_fence).performClick();
		Intent open = expectStarted(FenceActivity.class);
		FenceActivity fence = AppRunner.open(open);
		// Waiting for the tel field as well as a showing dialog makes sure the fence dialog, not
		// some earlier alert, is the one dialog() returns.
		AppRunner.waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tel) != null);
		return fence;
	}

	/**
	 * Every call re-reads the latest dialog, so the helpers always act on whatever dialog appeared
	 * last rather than on a cached one.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void fill(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	/**
	 * Returns the radius of the first graphic in the first non-empty graphics overlay, or -1 when
	 * no circle has been drawn yet.
	 */
	private static int circle(FenceActivity fence) {
		for (Overlay o : ((MapView) fence.findViewById(R.id.map_view)).getOverlays()) {
			if (o instanceof GraphicsOverlay && !((GraphicsOverlay) o).getAllGraphics().isEmpty()) {
				return ((GraphicsOverlay) o).getAllGraphics().get(0).getGeometry().getRadius();
			}
		}
		return -1;
	}

	@Test
	public void storedFenceIsEditedOnTheMapAndUploaded() {
		FenceActivity fence = openFence("bcx-10001");
		// The dialog opens pre-filled from this device's stored fence.
		assertEquals("13800138000", ((EditText) dialog().findViewById(R.id.tel)).getText().toString());
		assertEquals(false, ((SwitchButton) dialog().findViewById(R.id.wiperSwitch)).getmSwitchon());
		fill(R.id.fence_radius, "800");
		dialog().findViewById(R.id.wiperSwitch).performClick();
		dialog().findViewById(R.id.fence_ok).performClick();
		AppRunner.waitFor(() -> fence.findViewById(R.id.radius_controller).getVisibility() == View.VISIBLE);
		// Confirming uploads at once: the last UpOrAddnew call carries the edited radius and the
		// switch state as aco, which is "0" after one click on wiperSwitch.
		Map<String, String> sent = last(server.calls("UpOrAddnew")).params;
		assertEquals("800", sent.get("rad"));
		assertEquals("0", sent.get("aco"));
		assertEquals("the stored direction is kept", "3", sent.get("typ"));
		assertEquals(800, circle(fence));

		((SeekBar) fence.findViewById(R.id.seekbar_def)).setProgress(990);
		// Progress 990 gives radius 1000, so the expected radius is progress plus 10, consistent
		// with the dialog's lower bound of 10.
		assertEquals(1000, circle(fence));
		fence.findViewById(R.id.btn_add).performClick();
		// btn_add steps the radius up by one, so 1000 becomes 1001.
		assertEquals(1001, circle(fence));
		fence.findViewById(R.id.car_location).performClick();
		fence.findViewById(R.id.set_fence).performClick();
		waitForToast(fence.getString(R.string.fence_success));
		expectStarted(TrackMapActivity.class);
		assertEquals("1001", server.fence("1").get("rad"));
		assertEquals("the alarm switched off in the dialog stays off", "0", last(server.calls("upWL")).params.get("aco"));
		// The stored centre is the device's reported latitude 29.868, not the 29.8712 the map
		// shows after adding its 0.0032 offset.
		assertEquals(29.868, Double.parseDouble(server.fence("1").get("lat")), 1e-6);
	}

	@Test
	public void deviceWithoutFenceGetsANewOne() {
		FenceActivity fence = openFence("bca-20002");
		// This device has no stored fence, so a notice appears before the dialog is used.
		assertEquals(fence.getString(R.string.no_fence), toast());
		fill(R.id.email, "owner@tracker.example");
		dialog().findViewById(R.id.fence_ok).performClick();
		AppRunner.waitFor(() -> server.fence("2") != null);
		// An i of "0" marks the upload as a new fence, and because the radius field was left alone
		// the server stores the default 300.
		assertEquals("0", last(server.calls("UpOrAddnew")).params.get("i"));
		assertEquals("300", server.fence("2").get("rad"));
	}

	@Test
	public void dialogChecksPhoneMailAndRadiusBounds() {
		openFence("bcx-10001");
		// The checks run in a fixed order: phone format, then that a phone or mail is given, then
		// mail format, then radius as a number, then its 10 to 5000 range. Each step here fixes
		// the previous failure so the next check is reached.
		fill(R.id.tel, "12345");
		dialog().findViewById(R.id.fence_ok).performClick();
		assertEquals("输入手机号码有误!", toast());
		fill(R.id.tel, "");
		fill(R.id.email, "");
		dialog().findViewById(R.id.fence_ok).performClick();
		assertEquals("请输入手机号码或邮箱", toast());
		fill(R.id.email, "bad@");
		dialog().findViewById(R.id.fence_ok).performClick();
		assertEquals("请输入有效的邮箱地址!", toast());
		fill(R.id.email, "ok@tracker.example");
		fill(R.id.fence_radius, "5");
		dialog().findViewById(R.id.fence_ok).performClick();
		// A radius of 5 gets the number message rather than the range message.
		assertEquals("请输入有效数字", toast());
		fill(R.id.fence_radius, "6000");
		dialog().findViewById(R.id.fence_ok).performClick();
		assertEquals("围栏半径值应在10到5000之间", toast());
		// A rejected entry keeps the dialog open and sends nothing.
		assertTrue(dialog().isShowing());
		assertEquals(0, server.calls("UpOrAddnew").size());
	}

	@Test
	public void anotherDirectionAloneIsSaved() {
		openFence("bcx-10001");
		// The stored direction preselects drive_all, which the first test uploads as typ 3;
		// choosing drive_into alone uploads typ 1.
		assertTrue(((RadioButton) dialog().findViewById(R.id.drive_all)).isChecked());
		dialog().findViewById(R.id.drive_into).performClick();
		dialog().findViewById(R.id.fence_ok).performClick();
		assertEquals("1", last(waitForCalls("UpOrAddnew", 1)).params.get("typ"));
	}

	@Test
	public void platformFailuresEndInANoticeNotACrash() {
		// refuse makes the server fail every UpOrAddnew call, so the upload after confirming has
		// to fail without a crash.
		server.refuse("UpOrAddnew");
		FenceActivity fence = openFence("bcx-10001");
		fill(R.id.fence_radius, "800");
		dialog().findViewById(R.id.fence_ok).performClick();
		waitForCalls("UpOrAddnew", 1);
		// The pause lets the failed response arrive and be handled before the crash check runs.
		pause(500);
		assertNoCrash();

		server.refuse("selWLnew");
		// Reopening with the same intent reads the fence again through selWLnew, which is now
		// refused and must end in the fence_fail toast.
		AppRunner.open(fence.getIntent());
		waitForToast(fence.getString(R.string.fence_fail));
		assertNoCrash();
	}

	@Test
	public void unchangedFenceGoesStraightBack() {
		FenceActivity fence = openFence("bcx-10001");
		// Confirming without any edit skips the upload, finishes the screen and returns to the
		// tracking map.
		dialog().findViewById(R.id.fence_ok).performClick();
		expectStarted(TrackMapActivity.class);
		assertTrue(fence.isFinishing());
		assertEquals(0, server.calls("UpOrAddnew").size());
	}
}
