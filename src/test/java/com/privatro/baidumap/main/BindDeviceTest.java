/*
 * Tests binding a device to the signed-in account through AddTerminalActivity. It covers the guide
 * overlay that the first press lifts, the local checks on name and SN, the server's refusal
 * messages, and filling SN and name by scanning a QR code. The scan path runs end to end: the
 * capture activity gets NV21 preview frames through the shadow camera and finishes with a result
 * intent. That intent is then fed back to the bind screen as an activity result.
 */
package com.privatro.baidumap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privatro.baidumap.AppRunner;
import com.privatro.baidumap.PlatformTest;
import com.privatro.baidumap.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class BindDeviceTest extends PlatformTest {

	private Activity openBind() {
		// listPrevious true is the extra the list and the toolbar pass when they open this screen.
		return Robolectric.buildActivity(AddTerminalActivity.class, new Intent().putExtra("listPrevious", true)).setup().get();
	}

	private void bind(Activity add, String name, String sn) {
		type(add, R.id.term_name, name);
		type(add, R.id.term_imei, sn);
		click(add, R.id.complete);
	}

	@Test
	public void bindingAnUnboundDeviceAddsItToTheAccount() {
		signIn("demo", "demo123");
		Activity add = openBind();
		assertEquals(View.VISIBLE, add.findViewById(R.id.zhezhao).getVisibility());
		// The first press of complete only removes the zhezhao overlay and does not submit the
		// form.
		click(add, R.id.complete);
		assertEquals("the first press only lifts the guide", View.GONE, add.findViewById(R.id.zhezhao).getVisibility());
		bind(add, "bcx-70007", "358899070070007");
		waitForToast("设备添加成功");
		expectStarted(MainTabActivity.class);
		assertEquals("1001", server.device("358899070070007").get("vip_id"));
	}

	@Test
	public void eachRefusalHasItsMessage() {
		signIn("demo", "demo123");
		Activity add = openBind();
		// Clicking the overlay itself also lifts it, so the next complete press submits.
		click(add, R.id.zhezhao);
		// An SN containing letters fails locally. A name with # fails even with a digit-only SN.
		bind(add, "bcx-1", "12ab");
		assertEquals("输入sn号码有误,请重新输入", toast());
		bind(add, "bcx#1", "123");
		assertEquals("设备名称不能包含特殊字符", toast());
		// These four pass the local checks, and the server refuses each with its own toast: a
		// one-letter name, a name already on the account, an SN already in use, and an SN the
		// platform does not know.
		String[][] cases = { { "a", "358899070070007", "设备名不支持特殊符号且长度为2-16位" },
				{ "bca-20002", "358899070070007", "您输入的设备名已存在，请重新添加" },
				{ "bcx-99", "358899050010001", "此设备已被使用，请勿重复添加" },
				{ "bcx-99", "111", "您输入的IMEI(SN)号不属于本平台，无法添加" } };
		for (String[] c : cases) {
			bind(add, c[0], c[1]);
			waitForToast(c[2]);
		}
	}

	@Test
	public void scanningTheDeviceCodeFillsSnAndName() throws Exception {
		ActivityController<AddTerminalActivity> bind = Robolectric.buildActivity(AddTerminalActivity.class,
				new Intent().putExtra("listPrevious", true)).setup();
		bind.get().findViewById(R.id.popu).performClick();
		Intent scan = AppRunner.nextStarted();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		ActivityController<MipcaActivityCapture> capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup();
		Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An all-zero frame of the preview size holds no code, so the capture keeps running.
		Shadows.shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertEquals("a frame without a code is skipped", false, capture.get().isFinishing());
		// A frame with a readable code ends the capture and releases the camera.
		Shadows.shadowOf(camera).invokePreviewCallback(frame("358899070070007", size.width, size.height));
		assertEquals(true, capture.get().isFinishing());
		assertEquals(true, Shadows.shadowOf(camera).isReleased());

		Intent result = Shadows.shadowOf(capture.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(capture.get()).getResultCode());
		// The capture's result goes back to the bind screen, with the scan intent as the request.
		Shadows.shadowOf(bind.get()).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("358899070070007", ((EditText) bind.get().findViewById(R.id.term_imei)).getText().toString());
		// The name is bcx- plus the last five characters of the scanned SN: 358899070070007 gives
		// bcx-70007. A shorter code such as 7007 is used whole.
		assertEquals("bcx-70007", ((EditText) bind.get().findViewById(R.id.term_name)).getText().toString());
		Shadows.shadowOf(bind.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "7007"));
		assertEquals("a short code is the whole name", "bcx-7007",
				((EditText) bind.get().findViewById(R.id.term_name)).getText().toString());
	}

	/** A camera preview frame (NV21) showing a QR code of the text. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// The QR matrix is square, sized to the shorter preview side, and drawn into the top-left
		// of the luma plane.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		// An NV21 frame holds w*h luma bytes plus w*h/2 chroma bytes; for 640x480 that is 460800
		// bytes. Only the luma plane is written.
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean dark = x < m.getWidth() && y < m.getHeight() && m.get(x, y);
				// Dark modules become luma 0 and everything else 255, the strongest contrast for
				// the decoder.
				yuv[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		assertNotNull(m);
		return yuv;
	}
}
