/*
 * Scans a QR code from the back camera's live preview. The camera opens when the preview surface
 * is created and is released when the surface is destroyed. Each preview frame goes to decode, and
 * the first frame that yields text closes the camera, which stops further frames and leaves that
 * text on screen. closeCamera does nothing once the field is null, so the error path, a decoded
 * frame and surface destruction may each call it.
 */
package com.dradevel.cn.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code: the camera preview frames are decoded until one holds a code, whose text is
 * shown.
 */
public class CaptureActivity extends BaseNewActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private TextView resultText;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		((TextView) findViewById(R.id.activity_base_title_id)).setText("扫一扫");
		findViewById(R.id.activity_base_back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		resultText = (TextView) findViewById(R.id.tv_capture_result);
		((SurfaceView) findViewById(R.id.sv_capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back camera; the NullPointerException that
			// follows lands in the RuntimeException branch.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			closeCamera();
			showToast("无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (decode(data, size.width, size.height) != null) {
			closeCamera();
		}
	}

	/**
	 * Decodes one NV21 preview frame; shows and returns the text of the QR code in it, or null
	 * when the frame holds none.
	 */
	public String decode(byte[] data, int width, int height) {
		// The whole frame is the luminance area, with no crop and no mirroring; only the Y plane
		// of the NV21 data is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			resultText.setText(text);
			return text;
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset after every attempt, found or not, so no state from one frame carries into the
			// next.
			reader.reset();
		}
	}
}
