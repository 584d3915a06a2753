/*
 * Reads a barcode through the camera preview and returns its text to the caller. The camera is
 * opened and wired to this activity's preview callback in onResume and released in onPause, so it
 * is held only while the screen is in front. Each preview frame goes to one reused zxing reader.
 * The first frame that decodes closes the camera and finishes with RESULT_OK and the text under
 * "result", while back finishes with RESULT_CANCELED.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.privatro.baidumap.R;

import java.io.IOException;

/**
 * 扫描设备二维码,返回扫到的SN
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no further frames reach onPreviewFrame;
			// camera is set to null so a second call does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The crop is the whole frame: offset 0,0 at the full preview width and height, not
		// mirrored, with only the luminance plane at the start of data read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A frame with no readable code just returns, and the next frame tries again.
			return;
		} finally {
			// Runs on both success and failure, so decoder state does not carry over into the next
			// frame.
			reader.reset();
		}
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
