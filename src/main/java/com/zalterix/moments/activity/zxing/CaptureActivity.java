/*
 * Scans QR codes from the camera preview. onCreate installs a SurfaceView whose callback opens the
 * camera once the surface exists; each preview frame is decoded, and the first text found is
 * returned as "result" with RESULT_OK. release stops and frees the camera and runs on surface
 * loss, pause and success, and clearing the field makes repeat calls harmless.
 */
package com.zalterix.moments.activity.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Scans a QR code with the camera and returns its text as the "result" extra (RESULT_OK). */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * One reader serves all frames; onPreviewFrame runs them one at a time.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opens the first back-facing camera; any failure here or in the setup below closes
			// the screen.
			camera = Camera.open();
			// Rotates the preview 90 degrees so it shows upright in portrait.
			camera.setDisplayOrientation(90);
			// The preview can only attach once the surface exists, so setup waits for
			// surfaceCreated.
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frame size comes from the camera's current preview size, as the byte array has no size
		// of its own.
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The whole frame is read as luminance from the start of the data, with no crop and no
			// mirroring.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			// Releasing before finishing stops more frames from arriving, so the result is sent
			// only once.
			release();
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (Exception e) {
			// no code in this frame: keep scanning
		}
	}

	/**
	 * camera is set to null after release, so later calls from pause or surface loss do nothing.
	 */
	private void release() {
		if (camera != null) {
			// The preview callback is removed first so no frame comes in while the preview stops.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		// Freeing the camera on pause lets other apps use it while this screen is hidden.
		release();
		super.onPause();
	}
}
